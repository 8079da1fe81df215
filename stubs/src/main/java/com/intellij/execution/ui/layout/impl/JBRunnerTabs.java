/* Stand-in for the IDE host: the tabs of a run tab; here only its tab label height. */
package com.intellij.execution.ui.layout.impl;

import com.intellij.ui.scale.JBUIScale;

public final class JBRunnerTabs {
  private JBRunnerTabs() { }

  public static int getTabLabelPreferredHeight() { return JBUIScale.scale(29); }
}
