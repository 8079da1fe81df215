/* Stand-in for the IDE host: a settings component: its UI, whether it is modified, apply and reset. */
package com.intellij.openapi.options;

import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  @Nullable JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() { }

  default void disposeUIResources() { }

  default @Nullable JComponent getPreferredFocusedComponent() { return null; }
}
