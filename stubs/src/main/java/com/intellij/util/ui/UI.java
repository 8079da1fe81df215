/* Stand-in for the IDE host: builders of simple labelled panels (UI.PanelFactory). */
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComponentPanelBuilder;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public final class UI {
  private UI() { }

  /** Something that builds a panel. */
  public interface PanelBuilder {
    @NotNull JPanel createPanel();
  }

  public static final class PanelFactory {
    private PanelFactory() { }

    public static @NotNull ComponentPanelBuilder panel(@NotNull JComponent component) { return new ComponentPanelBuilder(component); }

    public static @NotNull PanelGridBuilder grid() { return new PanelGridBuilder(); }
  }

  /** Panels one below the other. */
  public static final class PanelGridBuilder implements PanelBuilder {
    private final List<PanelBuilder> rows = new ArrayList<>();
    private boolean resize;

    public @NotNull PanelGridBuilder add(@NotNull PanelBuilder builder) {
      rows.add(builder);
      return this;
    }

    public @NotNull PanelGridBuilder resize() {
      resize = true;
      return this;
    }

    /**
     * The resize flag set by resize() is never read, so every grid is built the same way.
     */
    @Override
    public @NotNull JPanel createPanel() {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      for (PanelBuilder row : rows) panel.add(row.createPanel());
      return panel;
    }
  }
}
