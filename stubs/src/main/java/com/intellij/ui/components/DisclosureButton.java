/* Stand-in for the IDE host: a button that leads to more content. */
package com.intellij.ui.components;

import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;

public class DisclosureButton extends JButton {

  public DisclosureButton() { }

  public DisclosureButton(@NotNull String text) { super(text); }

  public static @NotNull DisclosureButton createSmallButton(@NotNull String text) { return new DisclosureButton(text); }
}
