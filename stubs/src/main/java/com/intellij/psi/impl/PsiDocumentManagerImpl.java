/* Stand-in for the IDE host: the PsiDocumentManager of a project. */
package com.intellij.psi.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PsiDocumentManagerImpl extends PsiDocumentManager {
  private static final Key<PsiDocumentManagerImpl> KEY = Key.create("PsiDocumentManagerImpl");
  /** The PSI file of a document that has no virtual file of its own (set by whoever made both). */
  public static final Key<PsiFile> PSI_FILE_KEY = Key.create("PsiDocumentManager.psiFile");

  private final Project myProject;

  private PsiDocumentManagerImpl(@NotNull Project project) { myProject = project; }

  public static @NotNull PsiDocumentManagerImpl getInstanceImpl(@NotNull Project project) {
    PsiDocumentManagerImpl manager = project.getUserData(KEY);
    if (manager == null) {
      synchronized (PsiDocumentManagerImpl.class) {
        manager = project.getUserData(KEY);
        if (manager == null) project.putUserData(KEY, manager = new PsiDocumentManagerImpl(project));
      }
    }
    return manager;
  }

  @Override public @Nullable PsiFile getPsiFile(@NotNull Document document) {
    PsiFile own = document.getUserData(PSI_FILE_KEY);
    if (own != null) return own;
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null || !file.isValid() ? null : PsiManagerImpl.getInstanceImpl(myProject).findFile(file);
  }

  @Override public @Nullable Document getDocument(@NotNull PsiFile file) {
    if (file instanceof PsiFileImpl) return ((PsiFileImpl)file).getDocument();
    FileViewProvider provider = file.getViewProvider();
    return FileDocumentManager.getInstance().getDocument(provider.getVirtualFile());
  }

  /**
   * The IDE answers here only with a document that is already loaded; this stub answers as
   * getDocument does, so it never reports the document as not loaded.
   */
  @Override public @Nullable Document getCachedDocument(@NotNull PsiFile file) { return getDocument(file); }

  private @Nullable PsiFileImpl fileOf(@NotNull Document document) {
    PsiFile file = getPsiFile(document);
    return file instanceof PsiFileImpl ? (PsiFileImpl)file : null;
  }

  @Override public void commitAllDocuments() {
    for (PsiFile file : PsiManagerImpl.getInstanceImpl(myProject).getCreatedFiles()) {
      if (file instanceof PsiFileImpl) ((PsiFileImpl)file).ensureParsed();
    }
  }

  @Override public void commitDocument(@NotNull Document document) {
    PsiFileImpl file = fileOf(document);
    if (file != null) file.ensureParsed();
  }

  @Override public boolean isCommitted(@NotNull Document document) {
    PsiFileImpl file = fileOf(document);
    return file == null || file.isUpToDate();
  }

  @Override public Document @NotNull [] getUncommittedDocuments() {
    List<Document> result = new ArrayList<>();
    for (PsiFile file : PsiManagerImpl.getInstanceImpl(myProject).getCreatedFiles()) {
      if (file instanceof PsiFileImpl && !((PsiFileImpl)file).isUpToDate()) result.add(((PsiFileImpl)file).getDocument());
    }
    return result.toArray(Document.EMPTY_ARRAY);
  }

  /**
   * includeOpenFiles is ignored: every listed file's PSI is rebuilt at once, while the IDE leaves
   * files open in editors alone when it is false.
   */
  @Override public void reparseFiles(@NotNull Collection<? extends VirtualFile> files, boolean includeOpenFiles) {
    PsiManagerImpl manager = PsiManagerImpl.getInstanceImpl(myProject);
    for (VirtualFile file : files) {
      FileViewProvider provider = file.isValid() ? manager.findViewProvider(file) : null;
      if (provider == null) continue;
      for (PsiFile psiFile : provider.getAllFiles()) {
        if (psiFile instanceof PsiFileImpl) {
          ((PsiFileImpl)psiFile).markDirty();
          ((PsiFileImpl)psiFile).ensureParsed();
        }
      }
    }
  }
}
