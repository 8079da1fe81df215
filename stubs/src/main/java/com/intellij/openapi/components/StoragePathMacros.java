/* Stand-in for the IDE host: the names of the standard storage files. */
package com.intellij.openapi.components;

public final class StoragePathMacros {
  public static final String WORKSPACE_FILE = "workspace.xml";
  public static final String CACHE_FILE = "cache-state.xml";
  public static final String NON_ROAMABLE_FILE = "other.xml";
  public static final String PRODUCT_WORKSPACE_FILE = "product-workspace.xml";
  private StoragePathMacros() { }
}
