package com.intellij.kubernetes.view.ui.settings;

import javax.swing.JPanel;

/**
 * A settings page part: a component that compares, applies and resets its own fields against the
 * stored settings. The settings configurable binds these three to its cells.
 */
public abstract class KubernetesSettingsPanel extends JPanel {

  public abstract boolean isModified();

  public abstract void apply();

  public abstract void reset();
}
