/* Stand-in for the IDE host: data keys of the platform core. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.fileEditor.FileEditor;

import java.awt.Component;

public class PlatformCoreDataKeys extends CommonDataKeys {
  public static final DataKey<FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
  public static final DataKey<String> HELP_ID = DataKey.create("helpId");
  public static final DataKey<Object> SELECTED_ITEM = DataKey.create("selectedItem");
  public static final DataKey<Object[]> SELECTED_ITEMS = DataKey.create("selectedItems");
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
}
