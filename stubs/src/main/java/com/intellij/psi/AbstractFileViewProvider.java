/* Stand-in for the IDE host: what the file view providers share: the file, its document, and the making of a
   PSI file for a language (by the language's parser definition, or plain text). */
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.NonPhysicalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFileViewProvider extends UserDataHolderBase implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myVirtualFile;
  private final boolean myEventSystemEnabled;

  protected AbstractFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean eventSystemEnabled) {
    myManager = manager;
    myVirtualFile = virtualFile;
    myEventSystemEnabled = eventSystemEnabled;
  }

  @Override public @NotNull PsiManager getManager() { return myManager; }
  @Override public @NotNull VirtualFile getVirtualFile() { return myVirtualFile; }
  @Override public boolean isEventSystemEnabled() { return myEventSystemEnabled; }
  @Override public boolean isPhysical() { return myEventSystemEnabled && !(myVirtualFile.getFileSystem() instanceof NonPhysicalFileSystem); }
  @Override public @Nullable Document getDocument() { return FileDocumentManager.getInstance().getDocument(myVirtualFile); }
  @Override public @NotNull FileType getFileType() { return myVirtualFile.getFileType(); }

  @Override public @NotNull CharSequence getContents() {
    Document document = getDocument();
    // Without a document this stub gives empty text, unlike the IDE, which then loads the text
    // from the virtual file.
    return document == null ? "" : document.getImmutableCharSequence();
  }

  @Override public long getModificationStamp() {
    Document document = getDocument();
    return document == null ? myVirtualFile.getModificationStamp() : document.getModificationStamp();
  }

  /** Makes the PSI file of [language] for this view. */
  protected @Nullable PsiFile createFile(@NotNull Language language) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition != null) return definition.createFile(this);
    return new PsiPlainTextFileImpl(this);
  }

  @Override public @Nullable PsiElement findElementAt(int offset) { return findElementAt(offset, getBaseLanguage()); }

  @Override public @Nullable PsiElement findElementAt(int offset, @NotNull Language language) {
    PsiFile file = getPsi(language);
    return file == null ? null : file.findElementAt(offset);
  }

  @Override public @Nullable PsiReference findReferenceAt(int offset) {
    PsiFile file = getPsi(getBaseLanguage());
    return file == null ? null : file.findReferenceAt(offset);
  }

  @Override public String toString() { return getClass().getSimpleName() + "{" + myVirtualFile.getPath() + "}"; }
}
