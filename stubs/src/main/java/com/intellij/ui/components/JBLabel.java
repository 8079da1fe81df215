/* Stand-in for the IDE host: a label. */
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  private boolean copyable;
  private boolean allowAutoWrapping;

  public JBLabel() { }

  /**
   * The style argument is ignored in this stub, unlike the IDE's label, which applies it to the
   * font.
   */
  public JBLabel(@NotNull UIUtil.ComponentStyle componentStyle) { }

  public JBLabel(Icon image) { super(image); }

  public JBLabel(@NotNull String text) { super(text); }

  public JBLabel(@NotNull String text, @NotNull UIUtil.ComponentStyle componentStyle) { super(text); }

  public JBLabel(@NotNull String text, int horizontalAlignment) { super(text, horizontalAlignment); }

  public JBLabel(Icon image, int horizontalAlignment) { super(image, horizontalAlignment); }

  public JBLabel(@NotNull String text, Icon icon, int horizontalAlignment) { super(text, icon, horizontalAlignment); }

  /**
   * This only stores the flag, and setAllowAutoWrapping likewise, so the label neither becomes
   * copyable nor wraps as the IDE's label does.
   */
  public @NotNull JBLabel setCopyable(boolean copyable) {
    this.copyable = copyable;
    return this;
  }

  public @NotNull JBLabel setAllowAutoWrapping(boolean allow) {
    allowAutoWrapping = allow;
    return this;
  }
}
