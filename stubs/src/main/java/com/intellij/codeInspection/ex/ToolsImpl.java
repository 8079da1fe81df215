/* Stand-in for the IDE host: the state of one inspection in a profile. */
package com.intellij.codeInspection.ex;

import org.jetbrains.annotations.NotNull;

public class ToolsImpl {
  private final String myShortName;
  private boolean myEnabled;

  public ToolsImpl(@NotNull String shortName, boolean enabled) {
    myShortName = shortName;
    myEnabled = enabled;
  }

  public @NotNull String getShortName() { return myShortName; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }
}
