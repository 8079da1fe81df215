/* Stand-in for the IDE host: client-property keys under which components keep their data providers. */
package com.intellij.openapi.actionSystem;

public final class DataManagerKeys {
  public static final String DATA_PROVIDER = "standin.dataProvider";
  public static final String UI_DATA_PROVIDER = "standin.uiDataProvider";

  private DataManagerKeys() { }
}
