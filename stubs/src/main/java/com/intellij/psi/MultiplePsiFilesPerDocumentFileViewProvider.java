/* Stand-in for the IDE host: the view of a file in several languages (e.g. a template and its data language). */
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MultiplePsiFilesPerDocumentFileViewProvider extends AbstractFileViewProvider {
  private final Map<Language, PsiFile> myRoots = new ConcurrentHashMap<>();

  protected MultiplePsiFilesPerDocumentFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean eventSystemEnabled) {
    super(manager, virtualFile, eventSystemEnabled);
  }

  protected abstract @NotNull MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile fileCopy);

  @Override public synchronized @Nullable PsiFile getPsi(@NotNull Language target) {
    if (!getLanguages().contains(target)) return null;
    PsiFile file = myRoots.get(target);
    if (file == null) {
      file = createFile(target);
      if (file != null) myRoots.put(target, file);
    }
    return file;
  }

  /**
   * Files come in the order getLanguages() gives. IntelliJ's own getAllFiles moves the base
   * language's file to the front of the list; this stub does not.
   */
  @Override public @NotNull List<PsiFile> getAllFiles() {
    List<PsiFile> files = new ArrayList<>();
    for (Language language : getLanguages()) {
      PsiFile file = getPsi(language);
      if (file != null) files.add(file);
    }
    return files;
  }
}
