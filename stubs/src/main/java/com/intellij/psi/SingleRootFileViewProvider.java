/* Stand-in for the IDE host: the view of a file in one language: one PSI tree. */
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SingleRootFileViewProvider extends AbstractFileViewProvider {
  private final Language myBaseLanguage;
  private PsiFile myFile;

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile) { this(manager, virtualFile, true); }

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean eventSystemEnabled) {
    this(manager, virtualFile, eventSystemEnabled, languageOf(virtualFile));
  }

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean eventSystemEnabled, @NotNull Language language) {
    super(manager, virtualFile, eventSystemEnabled);
    myBaseLanguage = language;
  }

  /** The language of [file]: that of its file type, else plain text. */
  public static @NotNull Language languageOf(@NotNull VirtualFile file) {
    if (file instanceof LightVirtualFile && ((LightVirtualFile)file).getLanguage() != null) return ((LightVirtualFile)file).getLanguage();
    // Binary types, very large files and language substitution get no special case here.
    // IntelliJ's SingleRootFileViewProvider gives Language.ANY for binary types, gives plain text
    // for files too large to analyse, and lets language substitutors replace the type's language.
    FileType type = file.getFileType();
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : PlainTextLanguage.INSTANCE;
  }

  @Override public @NotNull Language getBaseLanguage() { return myBaseLanguage; }
  @Override public @NotNull Set<Language> getLanguages() { return Collections.singleton(myBaseLanguage); }

  @Override public synchronized @Nullable PsiFile getPsi(@NotNull Language target) {
    if (target != myBaseLanguage) return null;
    if (myFile == null) myFile = createFile(myBaseLanguage);
    return myFile;
  }

  @Override public @NotNull List<PsiFile> getAllFiles() {
    PsiFile file = getPsi(myBaseLanguage);
    return file == null ? Collections.emptyList() : Collections.singletonList(file);
  }
}
