/* Stand-in for the IDE host: creates documents and editors and keeps the editors not yet released. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.DocumentImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A static instance of its own; the host obtains the factory as an application service.
 */
public class EditorFactoryImpl extends EditorFactory {
  private static final EditorFactoryImpl INSTANCE = new EditorFactoryImpl();
  private final List<EditorImpl> editors = new CopyOnWriteArrayList<>();

  public static @NotNull EditorFactoryImpl getInstanceImpl() { return INSTANCE; }

  @Override public @NotNull Document createDocument(@NotNull CharSequence text) { return new DocumentImpl(text.toString()); }

  @Override public @NotNull Document createDocument(char @NotNull [] text) { return createDocument(new String(text)); }

  /**
   * No EditorFactoryListener hears of a new or released editor here; the host's factory fires
   * editorCreated and editorReleased.
   */
  private Editor create(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind, boolean viewer) {
    EditorImpl editor = new EditorImpl(document, viewer, project, kind);
    editors.add(editor);
    return editor;
  }

  @Override public @NotNull Editor createEditor(@NotNull Document document) { return create(document, null, EditorKind.UNTYPED, false); }
  @Override public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project) { return create(document, project, EditorKind.UNTYPED, false); }
  @Override public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind) { return create(document, project, kind, false); }

  @Override
  public @NotNull Editor createEditor(@NotNull Document document, @Nullable Project project, @NotNull VirtualFile file, boolean isViewer) {
    EditorImpl editor = (EditorImpl)create(document, project, EditorKind.MAIN_EDITOR, isViewer);
    editor.setFile(file);
    return editor;
  }

  @Override public @NotNull Editor createViewer(@NotNull Document document) { return create(document, null, EditorKind.UNTYPED, true); }
  @Override public @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project) { return create(document, project, EditorKind.UNTYPED, true); }
  @Override public @NotNull Editor createViewer(@NotNull Document document, @Nullable Project project, @NotNull EditorKind kind) { return create(document, project, kind, true); }

  @Override
  public void releaseEditor(@NotNull Editor editor) {
    if (editor instanceof EditorImpl impl) {
      impl.release();
      editors.remove(impl);
    }
  }

  @Override
  public Editor @NotNull [] getEditors(@NotNull Document document) { return getEditors(document, null); }

  @Override
  public Editor @NotNull [] getEditors(@NotNull Document document, @Nullable Project project) {
    Document target = DocumentExWrapper.unwrap(document);
    List<Editor> result = new ArrayList<>();
    for (EditorImpl editor : editors) {
      if (DocumentExWrapper.unwrap(editor.getDocument()) == target && (project == null || editor.getProject() == null || editor.getProject() == project)) result.add(editor);
    }
    return result.toArray(new Editor[0]);
  }

  @Override
  public Editor @NotNull [] getAllEditors() { return editors.toArray(new Editor[0]); }
}
