/* Stand-in for the IDE host: a table cell editor for a local path: a text field with a browse button
   that chooses a file (see FileChooser.queueChoice). */
package com.intellij.util.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;
import javax.swing.JTextField;
import java.awt.Component;
import java.io.File;

public class LocalPathCellEditor extends AbstractTableCellEditor {
  private final @Nullable Project project;
  private FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor();
  private boolean normalizePath;
  protected CellEditorComponentWithBrowseButton<JTextField> myComponent;

  public LocalPathCellEditor(@Nullable Project project) { this.project = project; }

  public LocalPathCellEditor(@Nullable String title, @Nullable Project project) {
    this(project);
    if (title != null) descriptor.setTitle(title);
  }

  public @NotNull LocalPathCellEditor fileChooserDescriptor(@NotNull FileChooserDescriptor descriptor) {
    this.descriptor = descriptor;
    return this;
  }

  public @NotNull LocalPathCellEditor normalizePath(boolean value) {
    normalizePath = value;
    return this;
  }

  @Override
  public Object getCellEditorValue() {
    String text = myComponent == null ? "" : myComponent.getChildComponent().getText();
    return normalizePath ? text.replace('/', File.separatorChar) : text;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    TextFieldWithBrowseButton field = new TextFieldWithBrowseButton();
    field.addBrowseFolderListener(project, descriptor);
    field.setText(value == null ? "" : value.toString());
    myComponent = new CellEditorComponentWithBrowseButton<>(field, this);
    return myComponent;
  }
}
