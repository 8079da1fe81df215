/* Stand-in for the IDE host: the root of a file's PSI tree. The tree is built from the text of the file's
   document and built again when that text changed (by its modification stamp). A change made through the
   PSI goes into the document at once, and listeners of the PsiManager are told. */
package com.intellij.psi.impl.source;

import com.intellij.lang.FileASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LighterAST;
import com.intellij.lang.TreeBackedLighterAST;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.List;

public abstract class PsiFileImpl extends CompositePsiElement implements PsiFile, FileASTNode {
  private static final Logger LOG = Logger.getInstance(PsiFileImpl.class);

  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private PsiFile myOriginalFile;
  private IElementType myContentElementType;
  private Document myDocument;
  private long myParsedStamp = Long.MIN_VALUE;
  private boolean myParsing;
  private boolean myApplyingChange;

  protected PsiFileImpl(@NotNull IElementType fileType, @NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(fileType);
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  /** Builds the children of this file from [text] (with rawAddChild); every character must land in a leaf. */
  protected abstract void parse(@NotNull String text);

  public @Nullable IElementType getContentElementType() { return myContentElementType; }
  public void setContentElementType(@Nullable IElementType contentElementType) {
    myContentElementType = contentElementType;
    myParsedStamp = Long.MIN_VALUE;
  }

  /** The document this file's tree stands for. */
  public synchronized @Nullable Document getDocument() {
    if (myDocument == null) myDocument = FileDocumentManager.getInstance().getDocument(getViewProvider().getVirtualFile());
    return myDocument;
  }

  /** Builds the tree again if the document changed since it was last built. */
  public void ensureParsed() {
    // Every read of children, text or length calls this, so the tree follows the document with no
    // commit step. In the IntelliJ Platform, a file's PSI is brought up to date only when
    // PsiDocumentManager commits the document.
    synchronized (this) {
      if (myParsing || myApplyingChange) return;
      Document document = getDocument();
      long stamp = document == null ? 0 : document.getModificationStamp();
      if (stamp == myParsedStamp) return;
      boolean reparse = myParsedStamp != Long.MIN_VALUE;
      myParsing = true;
      try {
        rawRemoveAllChildren();
        parse(document == null ? "" : document.getText());
        myParsedStamp = stamp;
      }
      finally {
        myParsing = false;
      }
      if (!reparse) return;
    }
    PsiManager manager = getManager();
    if (manager instanceof PsiManagerImpl) ((PsiManagerImpl)manager).fileReparsed(this);
  }

  /** Marks the tree out of date, so that the next access builds it again. */
  public synchronized void markDirty() { myParsedStamp = Long.MIN_VALUE + 1; }

  public synchronized boolean isUpToDate() {
    Document document = getDocument();
    return document == null || document.getModificationStamp() == myParsedStamp;
  }

  @Override protected @NotNull List<TreeElement> children() {
    ensureParsed();
    return super.children();
  }

  @Override public int getTextLength() {
    ensureParsed();
    return super.getTextLength();
  }

  @Override public @NotNull String getText() {
    ensureParsed();
    return super.getText();
  }

  /** Before the tree changes through the PSI. */
  public void beforePsiChange(@NotNull PsiElement parent) {
    if (!myApplyingChange && !isUpToDate()) LOG.warn("The PSI of " + getName() + " changes while its document has newer text");
    PsiManager manager = getManager();
    if (manager instanceof PsiManagerImpl) ((PsiManagerImpl)manager).beforeChildrenChange(this, parent);
  }

  /** After the tree changed through the PSI: the document takes the new text. */
  public void afterPsiChange(@NotNull PsiElement parent) {
    synchronized (this) {
      Document document = getDocument();
      if (document != null) {
        String newText = super.getText();
        String oldText = document.getText();
        if (!newText.equals(oldText)) {
          int prefix = 0, max = Math.min(newText.length(), oldText.length());
          while (prefix < max && newText.charAt(prefix) == oldText.charAt(prefix)) prefix++;
          int suffix = 0;
          while (suffix < max - prefix && newText.charAt(newText.length() - 1 - suffix) == oldText.charAt(oldText.length() - 1 - suffix)) suffix++;
          myApplyingChange = true;
          try {
            document.replaceString(prefix, oldText.length() - suffix, newText.substring(prefix, newText.length() - suffix));
          }
          finally {
            myApplyingChange = false;
          }
        }
        myParsedStamp = document.getModificationStamp();
      }
    }
    PsiManager manager = getManager();
    if (manager instanceof PsiManagerImpl) ((PsiManagerImpl)manager).childrenChanged(this, parent);
  }

  // the file

  @Override public @NotNull FileViewProvider getViewProvider() { return myViewProvider; }
  @Override public VirtualFile getVirtualFile() { return myViewProvider.getVirtualFile(); }
  @Override public PsiManager getManager() { return myViewProvider.getManager(); }
  @Override public @NotNull Project getProject() { return getManager().getProject(); }
  @Override public @NotNull Language getLanguage() { return myLanguage; }
  @Override public @NotNull String getName() { return getViewProvider().getVirtualFile().getName(); }
  @Override public boolean isDirectory() { return false; }
  @Override public PsiFile getContainingFile() { return this; }
  @Override public @NotNull PsiFile getOriginalFile() { return myOriginalFile != null ? myOriginalFile : this; }
  public void setOriginalFile(@NotNull PsiFile originalFile) { myOriginalFile = originalFile.getOriginalFile(); }
  @Override public boolean isPhysical() { return myViewProvider.isPhysical(); }
  @Override public boolean isValid() { return getViewProvider().getVirtualFile().isValid() && !getProject().isDisposed(); }
  @Override public int getStartOffset() { return 0; }
  @Override public int getTextOffset() { return 0; }
  @Override public PsiFile @NotNull [] getPsiRoots() { return myViewProvider.getAllFiles().toArray(PsiFile.EMPTY_ARRAY); }
  /**
   * Does nothing here, whereas the platform's file clears its cached data when its subtree
   * changes.
   */
  @Override public void subtreeChanged() { }
  @Override public @NotNull LighterAST getLighterAST() { return new TreeBackedLighterAST(this); }
  @Override public @NotNull FileASTNode getNode() { return this; }

  @Override public long getModificationStamp() {
    Document document = getDocument();
    return document == null ? 0 : document.getModificationStamp();
  }

  @Override public @NotNull FileType getFileType() {
    VirtualFile file = getViewProvider().getVirtualFile();
    FileType type = file.getFileType();
    if (!(type instanceof LanguageFileType)) {
      LanguageFileType associated = myLanguage.getAssociatedFileType();
      if (associated != null) return associated;
    }
    return type;
  }

  @Override public @Nullable PsiDirectory getParent() { return getContainingDirectory(); }

  @Override public @Nullable PsiDirectory getContainingDirectory() {
    VirtualFile parent = getViewProvider().getVirtualFile().getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override public PsiElement setName(@NotNull String name) {
    try {
      // An IOException becomes IllegalStateException here, not the platform's
      // IncorrectOperationException, and the new name is not checked first.
      getViewProvider().getVirtualFile().rename(getManager(), name);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }

  /** A copy of this file (not on disk) whose original file is this one. */
  @Override public PsiElement copy() {
    // The factory parses the copy anew from this file's text, rather than the platform's way of
    // cloning this tree, so a content element type set on this file is not carried over.
    PsiFile copy = PsiFileFactory.getInstance(getProject()).createFileFromText(getName(), myLanguage, getText(), false, false);
    if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(this);
    if (copy.getViewProvider().getVirtualFile() instanceof LightVirtualFile) {
      ((LightVirtualFile)copy.getViewProvider().getVirtualFile()).setOriginalFile(getViewProvider().getVirtualFile());
    }
    return copy;
  }

  @Override public @NotNull TreeElement deepCopy() { return (TreeElement)copy(); }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitFile(this); }

  @Override public void delete() {
    try {
      // An IOException becomes IllegalStateException here rather than the platform's
      // IncorrectOperationException.
      getViewProvider().getVirtualFile().delete(getManager());
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public String toString() { return getClass().getSimpleName() + ":" + getName(); }
}
