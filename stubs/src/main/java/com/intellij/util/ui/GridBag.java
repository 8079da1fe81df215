/* Stand-in for the IDE host: GridBagConstraints with a cursor that moves cell by cell and line by line. */
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBag extends GridBagConstraints {
  private int line = -1;
  private int cell = -1;
  private double defaultWeightX = 0;
  private int defaultFill = NONE;
  private int defaultAnchor = CENTER;
  private Insets defaultInsets = new Insets(0, 0, 0, 0);

  public @NotNull GridBag nextLine() {
    line++;
    cell = -1;
    return this;
  }

  public @NotNull GridBag next() {
    cell++;
    gridx = cell;
    gridy = Math.max(line, 0);
    gridwidth = 1;
    gridheight = 1;
    weightx = defaultWeightX;
    weighty = 0;
    fill = defaultFill;
    anchor = defaultAnchor;
    insets = (Insets)defaultInsets.clone();
    return this;
  }

  public @NotNull GridBag coverLine() {
    gridwidth = REMAINDER;
    return this;
  }

  public @NotNull GridBag coverLine(int cells) {
    gridwidth = cells;
    return this;
  }

  public @NotNull GridBag weightx(double weight) {
    weightx = weight;
    return this;
  }

  public @NotNull GridBag weighty(double weight) {
    weighty = weight;
    return this;
  }

  public @NotNull GridBag fillCellHorizontally() {
    fill = HORIZONTAL;
    return this;
  }

  public @NotNull GridBag anchor(int anchor) {
    this.anchor = anchor;
    return this;
  }

  public @NotNull GridBag insets(int top, int left, int bottom, int right) {
    insets = new Insets(top, left, bottom, right);
    return this;
  }

  public @NotNull GridBag insets(@NotNull Insets insets) {
    this.insets = insets;
    return this;
  }

  public @NotNull GridBag setDefaultAnchor(int anchor) {
    defaultAnchor = anchor;
    return this;
  }

  public @NotNull GridBag setDefaultInsets(int top, int left, int bottom, int right) {
    defaultInsets = new Insets(top, left, bottom, right);
    return this;
  }

  public int getLine() { return line; }
}
