/* Stand-in for the IDE host: joins documents and PSI files. Committing a document builds its file's tree
   again from the document's text; here a tree is also built again whenever it is read after a change. */
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDocumentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class PsiDocumentManager {
  public static @NotNull PsiDocumentManager getInstance(@NotNull Project project) { return PsiDocumentManagerImpl.getInstanceImpl(project); }

  public abstract @Nullable PsiFile getPsiFile(@NotNull Document document);
  public abstract @Nullable Document getDocument(@NotNull PsiFile file);
  public abstract @Nullable Document getCachedDocument(@NotNull PsiFile file);
  public abstract void commitAllDocuments();
  public abstract void commitDocument(@NotNull Document document);
  public abstract boolean isCommitted(@NotNull Document document);
  public abstract Document @NotNull [] getUncommittedDocuments();
  public abstract void reparseFiles(@NotNull Collection<? extends VirtualFile> files, boolean includeOpenFiles);
}
