/* Stand-in for the IDE host: the look of buttons; here only its client property keys. */
package com.intellij.ide.ui.laf.darcula.ui;

public final class DarculaButtonUI {
  public static final String DEFAULT_STYLE_KEY = "JButton.styleDefault";

  private DarculaButtonUI() { }
}
