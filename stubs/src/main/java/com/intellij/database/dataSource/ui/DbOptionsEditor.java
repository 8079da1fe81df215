/* Stand-in for the IDE host: the editor of data source options; a component marked with CUSTOM_LAYOUT lays
   itself out. */
package com.intellij.database.dataSource.ui;

import com.intellij.openapi.util.Key;

public final class DbOptionsEditor {
  public static final Key<Boolean> CUSTOM_LAYOUT = Key.create("DbOptionsEditor.CUSTOM_LAYOUT");

  private DbOptionsEditor() { }
}
