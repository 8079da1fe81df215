/* Stand-in for the IDE host: a component with a label before it and a comment below (or right of) it. */
package com.intellij.openapi.ui;

import com.intellij.util.ui.UI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ComponentPanelBuilder implements UI.PanelBuilder {
  private final JComponent component;
  private String label;
  private String comment;
  private String tooltip;
  private boolean commentRight;
  private boolean labelOnTop;
  private boolean resizeX = true;
  private boolean resizeY;

  public ComponentPanelBuilder(@NotNull JComponent component) { this.component = component; }

  public @NotNull ComponentPanelBuilder withLabel(@Nullable String label) { this.label = label; return this; }

  public @NotNull ComponentPanelBuilder withComment(@Nullable String comment) { this.comment = comment; return this; }

  public @NotNull ComponentPanelBuilder withTooltip(@Nullable String tooltip) { this.tooltip = tooltip; return this; }

  public @NotNull ComponentPanelBuilder moveCommentRight() { commentRight = true; return this; }

  public @NotNull ComponentPanelBuilder resizeX(boolean resize) { resizeX = resize; return this; }

  public @NotNull ComponentPanelBuilder resizeY(boolean resize) { resizeY = resize; return this; }

  @Override
  public @NotNull JPanel createPanel() {
    // The resizeX and resizeY flags are stored but never read here, so the component always fills
    // the BorderLayout center, while the IDE's builder uses them to decide whether the component
    // stretches.
    JPanel panel = new JPanel(new BorderLayout(4, 2));
    if (label != null) {
      JLabel jLabel = new JLabel(label);
      jLabel.setLabelFor(component);
      panel.add(jLabel, labelOnTop ? BorderLayout.NORTH : BorderLayout.WEST);
    }
    if (tooltip != null) component.setToolTipText(tooltip);
    panel.add(component, BorderLayout.CENTER);
    if (comment != null) panel.add(new JLabel(comment), commentRight ? BorderLayout.EAST : BorderLayout.SOUTH);
    return panel;
  }
}
