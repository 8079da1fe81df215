/* Stand-in for the IDE host: charset names and constants. */
package com.intellij.openapi.vfs;

public final class CharsetToolkit {
  public static final String UTF8 = "UTF-8";
  private CharsetToolkit() { }
}
