/* Stand-in for the IDE host: a console shown in a run tab: its Swing component. */
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ExecutionConsole extends Disposable {
  @NotNull JComponent getComponent();
}
