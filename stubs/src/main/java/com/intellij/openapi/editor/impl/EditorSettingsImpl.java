/* Stand-in for the IDE host: the view settings of an editor; they keep their values. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.EditorSettings;

public class EditorSettingsImpl implements EditorSettings {
  private boolean useSoftWraps;

  @Override public boolean isUseSoftWraps() { return useSoftWraps; }
  @Override public void setUseSoftWraps(boolean value) { useSoftWraps = value; }
}
