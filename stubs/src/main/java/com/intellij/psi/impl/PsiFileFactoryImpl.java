/* Stand-in for the IDE host: makes PSI files over in-memory virtual files. */
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PsiFileFactoryImpl extends PsiFileFactory {
  private static final Key<PsiFileFactoryImpl> KEY = Key.create("PsiFileFactoryImpl");

  private final Project myProject;

  private PsiFileFactoryImpl(@NotNull Project project) { myProject = project; }

  public static @NotNull PsiFileFactoryImpl getInstanceImpl(@NotNull Project project) {
    PsiFileFactoryImpl factory = project.getUserData(KEY);
    if (factory == null) {
      synchronized (PsiFileFactoryImpl.class) {
        factory = project.getUserData(KEY);
        if (factory == null) project.putUserData(KEY, factory = new PsiFileFactoryImpl(project));
      }
    }
    return factory;
  }

  private @NotNull PsiFile create(@NotNull LightVirtualFile file, @NotNull Language language, boolean eventSystemEnabled) {
    PsiManagerImpl manager = PsiManagerImpl.getInstanceImpl(myProject);
    // a template language gets the view provider that plugin.xml registers for it (its base language leads)
    FileViewProvider provider = manager.createViewProvider(file, eventSystemEnabled);
    PsiFile psiFile = provider.getPsi(provider.getBaseLanguage());
    if (psiFile == null) throw new IllegalStateException("No PSI file for " + language);
    manager.registerViewProvider(file, provider);
    return psiFile;
  }

  private static @NotNull Language languageOf(@NotNull FileType fileType) {
    return fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE;
  }

  @Override public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text) {
    return createFileFromText(name, fileType, text, System.currentTimeMillis(), false);
  }

  @Override public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text,
                                                       long modificationStamp, boolean eventSystemEnabled) {
    LightVirtualFile file = new LightVirtualFile(name, fileType, text, modificationStamp);
    return create(file, languageOf(fileType), eventSystemEnabled);
  }

  @Override public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return createFileFromText(name, language, text, false, true);
  }

  @Override public @NotNull PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text,
                                                       boolean eventSystemEnabled, boolean markAsCopy) {
    // markAsCopy is ignored: the file is made the same way for true and false, while the IDE marks
    // the new file as a copy when it is true.
    LightVirtualFile file = new LightVirtualFile(name, language, text);
    return create(file, language, eventSystemEnabled);
  }

  @Override public @NotNull PsiFile createFileFromText(@NotNull Language language, @NotNull CharSequence text) {
    LanguageFileType type = language.getAssociatedFileType();
    return createFileFromText("_Dummy_." + (type != null ? type.getDefaultExtension() : "txt"), language, text);
  }

  @Override public @Nullable PsiFile createFileFromText(@NotNull String name, @NotNull String text) {
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(name);
    return createFileFromText(name, type, text);
  }
}
