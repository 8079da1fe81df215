/* Stand-in for the IDE host: a one-document text field: a panel over a Document (no editor is drawn);
   its text is the document's text. */
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class EditorTextField extends JPanel implements Disposable {
  private Document document;
  private final Project project;
  private final FileType fileType;
  private boolean viewer;
  private String placeholder;
  private Editor editor;
  private final List<DocumentListener> listeners = new ArrayList<>();

  public EditorTextField() { this(""); }

  public EditorTextField(@NotNull String text) { this(EditorFactory.getInstance().createDocument(text), null, null); }

  public EditorTextField(@NotNull String text, @Nullable Project project, @Nullable FileType fileType) {
    this(EditorFactory.getInstance().createDocument(text), project, fileType);
  }

  public EditorTextField(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType) {
    this(document, project, fileType, false, true);
  }

  /**
   * oneLineMode is ignored here, and isViewer is only stored; in the IDE class they shape the
   * editor that is made for the field.
   */
  public EditorTextField(@Nullable Document document, @Nullable Project project, @Nullable FileType fileType, boolean isViewer, boolean oneLineMode) {
    super(new BorderLayout());
    this.document = document != null ? document : EditorFactory.getInstance().createDocument("");
    this.project = project;
    this.fileType = fileType;
    this.viewer = isViewer;
  }

  public @NotNull Document getDocument() { return document; }

  public @NotNull String getText() { return document.getText(); }

  public void setText(@Nullable String text) {
    ApplicationManager.getApplication().runWriteAction(() -> document.setText(text == null ? "" : text));
  }

  public boolean isEmpty() { return document.getTextLength() == 0; }

  public void addDocumentListener(@NotNull DocumentListener listener) {
    listeners.add(listener);
    document.addDocumentListener(listener);
  }

  public void removeDocumentListener(@NotNull DocumentListener listener) {
    listeners.remove(listener);
    document.removeDocumentListener(listener);
  }

  public @Nullable Project getProject() { return project; }

  public @Nullable FileType getFileType() { return fileType; }

  public boolean isViewer() { return viewer; }

  public void setViewer(boolean viewer) { this.viewer = viewer; }

  public void setPlaceholder(@Nullable String text) { placeholder = text; }

  public @Nullable String getPlaceholder() { return placeholder; }

  /** The editor of this field, made on first use. */
  public @Nullable Editor getEditor() {
    // Made on the first call and always with createEditor, even for a viewer field; the IDE class
    // makes its editor when the field is added to a shown hierarchy and returns null before that.
    if (editor == null) editor = EditorFactory.getInstance().createEditor(document, project);
    return editor;
  }

  @Override
  public void dispose() {
    if (editor != null) EditorFactory.getInstance().releaseEditor(editor);
    editor = null;
  }
}
