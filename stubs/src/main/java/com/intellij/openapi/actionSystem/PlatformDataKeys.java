/* Stand-in for the IDE host: data keys of the platform UI. */
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DeleteProvider;

public class PlatformDataKeys extends PlatformCoreDataKeys {
  public static final DataKey<DeleteProvider> DELETE_ELEMENT_PROVIDER = DataKey.create("deleteElementProvider");
  public static final DataKey<Object> SELECTED_ITEM = PlatformCoreDataKeys.SELECTED_ITEM;
  public static final DataKey<Object[]> SELECTED_ITEMS = PlatformCoreDataKeys.SELECTED_ITEMS;
  public static final DataKey<ActionToolbar> ACTION_TOOLBAR = DataKey.create("ACTION_TOOLBAR");
  public static final DataKey<com.intellij.ui.content.ContentManager> NONEMPTY_CONTENT_MANAGER = DataKey.create("nonemptyContentManager");
  public static final DataKey<com.intellij.openapi.wm.ToolWindow> TOOL_WINDOW = DataKey.create("TOOL_WINDOW");
}
