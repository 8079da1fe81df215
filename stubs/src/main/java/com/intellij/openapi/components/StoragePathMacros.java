/* Stand-in for the IDE host: the names of the standard storage files. */
package com.intellij.openapi.components;

public final class StoragePathMacros {
  public static final String WORKSPACE_FILE = "workspace.xml";
  private StoragePathMacros() { }
}
