/* Stand-in for the IDE host: a text field with a browse button; the browse listener chooses a file
   (see FileChooser.queueChoice) and writes its path into the field. */
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTextField;
import java.awt.event.ActionListener;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() { this((JTextField)null); }

  public TextFieldWithBrowseButton(@Nullable JTextField field) { this(field, (ActionListener)null); }

  public TextFieldWithBrowseButton(@Nullable JTextField field, @Nullable ActionListener browseActionListener) {
    super(field != null ? field : new JBTextField(), browseActionListener);
  }

  public TextFieldWithBrowseButton(@Nullable JTextField field, @Nullable ActionListener browseActionListener, @Nullable Disposable parent) {
    this(field, browseActionListener);
    if (parent != null) Disposer.register(parent, this);
  }

  public TextFieldWithBrowseButton(@Nullable ActionListener browseActionListener) { this(null, browseActionListener); }

  public TextFieldWithBrowseButton(@Nullable ActionListener browseActionListener, @Nullable Disposable parent) { this(null, browseActionListener, parent); }

  public @NotNull JTextField getTextField() { return getChildComponent(); }

  public String getText() { return getTextField().getText(); }

  public void setText(@Nullable String text) { getTextField().setText(text); }

  public boolean isEditable() { return getTextField().isEditable(); }

  public void setEditable(boolean editable) { getTextField().setEditable(editable); }

  public void addBrowseFolderListener(@Nullable Project project, @NotNull FileChooserDescriptor descriptor) {
    addBrowseFolderListener(project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
  }

  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project, @NotNull FileChooserDescriptor descriptor) {
    FileChooserDescriptor withTitle = descriptor.clone();
    if (title != null) withTitle.setTitle(title);
    if (description != null) withTitle.setDescription(description);
    addBrowseFolderListener(project, withTitle);
  }

  public void addBrowseFolderListener(@Nullable String title, @Nullable String description, @Nullable Project project,
                                      @NotNull FileChooserDescriptor descriptor, @NotNull TextComponentAccessor<? super JTextField> accessor) {
    FileChooserDescriptor withTitle = descriptor.clone();
    if (title != null) withTitle.setTitle(title);
    if (description != null) withTitle.setDescription(description);
    addBrowseFolderListener(project, withTitle, accessor);
  }
}
