/* Stand-in for the IDE host: the component of a table cell editor that has a browse button. */
package com.intellij.util.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import java.awt.BorderLayout;

public class CellEditorComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
  private final ComponentWithBrowseButton<Comp> component;
  private final TableCellEditor editor;

  public CellEditorComponentWithBrowseButton(@NotNull ComponentWithBrowseButton<Comp> component, @NotNull TableCellEditor editor) {
    super(new BorderLayout());
    this.component = component;
    this.editor = editor;
    add(component, BorderLayout.CENTER);
  }

  public @NotNull Comp getChildComponent() { return component.getChildComponent(); }

  public @NotNull TableCellEditor getEditor() { return editor; }

  @Override
  public void requestFocus() { component.getChildComponent().requestFocus(); }
}
