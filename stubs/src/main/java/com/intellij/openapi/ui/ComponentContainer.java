/* Stand-in for the IDE host: something that has a Swing component and can be disposed. */
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface ComponentContainer extends Disposable {
  @NotNull JComponent getComponent();
}
