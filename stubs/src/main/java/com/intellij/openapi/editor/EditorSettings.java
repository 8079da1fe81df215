/* Stand-in for the IDE host: the view settings of an editor. */
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isUseSoftWraps();

  void setUseSoftWraps(boolean value);
}
