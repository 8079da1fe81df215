/* Stand-in for the IDE host: a flow layout that wraps its rows and reports the wrapped height. */
package com.intellij.util.ui;

import java.awt.*;

public class WrapLayout extends FlowLayout {
  public WrapLayout() { }

  public WrapLayout(int align) { super(align); }

  public WrapLayout(int align, int hgap, int vgap) { super(align, hgap, vgap); }

  @Override
  public Dimension preferredLayoutSize(Container target) { return layoutSize(target, true); }

  @Override
  public Dimension minimumLayoutSize(Container target) { return layoutSize(target, false); }

  private Dimension layoutSize(Container target, boolean preferred) {
    synchronized (target.getTreeLock()) {
      int targetWidth = target.getSize().width;
      if (targetWidth == 0) targetWidth = Integer.MAX_VALUE;
      Insets insets = target.getInsets();
      int maxWidth = targetWidth - (insets.left + insets.right + getHgap() * 2);
      Dimension dim = new Dimension(0, 0);
      int rowWidth = 0;
      int rowHeight = 0;
      for (Component m : target.getComponents()) {
        if (!m.isVisible()) continue;
        Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
        if (rowWidth + d.width > maxWidth) {
          dim.width = Math.max(dim.width, rowWidth);
          dim.height += rowHeight + getVgap();
          rowWidth = 0;
          rowHeight = 0;
        }
        if (rowWidth != 0) rowWidth += getHgap();
        rowWidth += d.width;
        rowHeight = Math.max(rowHeight, d.height);
      }
      dim.width = Math.max(dim.width, rowWidth);
      dim.height += rowHeight;
      dim.width += insets.left + insets.right + getHgap() * 2;
      dim.height += insets.top + insets.bottom + getVgap() * 2;
      return dim;
    }
  }
}
