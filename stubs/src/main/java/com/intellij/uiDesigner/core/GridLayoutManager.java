/* Stand-in for the IDE host: the forms grid layout; a plain GridBagLayout over rows and columns. */
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class GridLayoutManager extends GridBagLayout {
  /**
   * The row and column counts are ignored here, unlike the forms library, whose grid has exactly
   * these counts.
   */
  public GridLayoutManager(int rowCount, int columnCount) { }

  @Override
  public void addLayoutComponent(Component component, Object constraints) {
    GridBagConstraints c = new GridBagConstraints();
    if (constraints instanceof GridConstraints g) {
      c.gridx = g.getColumn();
      c.gridy = g.getRow();
      c.weightx = (g.getFill() & GridConstraints.FILL_HORIZONTAL) != 0 ? 1 : 0;
      c.weighty = (g.getFill() & GridConstraints.FILL_VERTICAL) != 0 ? 1 : 0;
      c.fill = g.getFill() == GridConstraints.FILL_BOTH ? GridBagConstraints.BOTH
             : g.getFill() == GridConstraints.FILL_HORIZONTAL ? GridBagConstraints.HORIZONTAL
             : g.getFill() == GridConstraints.FILL_VERTICAL ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
    }
    super.addLayoutComponent(component, c);
  }
}
