/* Stand-in for the IDE host: a side of a diff over a file and its document. */
package com.intellij.diff.contents;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileDocumentContentImpl extends UserDataHolderBase implements DocumentContent, FileContent {
  private final Project project;
  private final VirtualFile file;
  private Document document;

  public FileDocumentContentImpl(@Nullable Project project, @NotNull VirtualFile file) {
    this.project = project;
    this.file = file;
  }

  public @Nullable Project getProject() { return project; }

  @Override
  public @NotNull VirtualFile getFile() { return file; }

  /**
   * Fetched on first call, or an empty document if the file has none; the IDE's class takes its
   * document in the constructor.
   */
  @Override
  public synchronized @NotNull Document getDocument() {
    if (document == null) {
      Document fileDocument = FileDocumentManager.getInstance().getDocument(file);
      document = fileDocument != null ? fileDocument : EditorFactory.getInstance().createDocument("");
    }
    return document;
  }

  @Override
  public @Nullable FileType getContentType() { return file.getFileType(); }

  @Override
  public String toString() { return file.getPresentableUrl(); }
}
