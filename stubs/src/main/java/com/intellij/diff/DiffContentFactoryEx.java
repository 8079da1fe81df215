/* Stand-in for the IDE host: the diff content factory. */
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.contents.DocumentContentImpl;
import com.intellij.diff.contents.FileContent;
import com.intellij.diff.contents.FileDocumentContentImpl;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffContentFactoryEx extends DiffContentFactory {
  private static final DiffContentFactoryEx INSTANCE = new DiffContentFactoryEx();

  public static @NotNull DiffContentFactoryEx getInstanceEx() { return INSTANCE; }

  @Override
  public @NotNull DocumentContent create(@NotNull String text) { return create(null, text, null); }

  @Override
  public @NotNull DocumentContent create(@Nullable Project project, @NotNull String text) { return create(project, text, null); }

  @Override
  public @NotNull DocumentContent create(@Nullable Project project, @NotNull String text, @Nullable FileType type) {
    return new DocumentContentImpl(EditorFactory.getInstance().createDocument(text), type);
  }

  /**
   * Every file becomes a file content here, whereas the IDE picks the kind of content by the file,
   * giving directories and binary files contents of their own.
   */
  @Override
  public @NotNull DiffContent create(@Nullable Project project, @NotNull VirtualFile file) { return createFile(project, file); }

  @Override
  public FileContent createFile(@Nullable Project project, @NotNull VirtualFile file) { return new FileDocumentContentImpl(project, file); }
}
