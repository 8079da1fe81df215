/* Stand-in for the IDE host: creates documents and editors and keeps the editors not yet released. */
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorFactory {
  public static @NotNull EditorFactory getInstance() { return EditorFactoryImpl.getInstanceImpl(); }

  public abstract @NotNull Document createDocument(@NotNull CharSequence text);

  public abstract @NotNull Document createDocument(char @NotNull [] text);

  public abstract @NotNull Editor createEditor(@NotNull Document document);

  public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project);

  public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind);

  public abstract @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project,
                                               @NotNull com.intellij.openapi.vfs.VirtualFile file, boolean isViewer);

  public abstract @NotNull Editor createViewer(@NotNull Document document);

  public abstract @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project);

  public abstract @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind);

  public abstract void releaseEditor(@NotNull Editor editor);

  public abstract Editor @NotNull [] getEditors(@NotNull Document document);

  public abstract Editor @NotNull [] getEditors(@NotNull Document document, @Nullable Project project);

  public abstract Editor @NotNull [] getAllEditors();
}
