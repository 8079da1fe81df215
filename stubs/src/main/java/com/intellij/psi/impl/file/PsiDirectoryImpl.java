/* Stand-in for the IDE host: the PSI of a directory over its virtual file. */
package com.intellij.psi.impl.file;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PsiDirectoryImpl extends PsiElementBase implements PsiDirectory {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @Override public @NotNull VirtualFile getVirtualFile() { return myFile; }
  @Override public @NotNull String getName() { return myFile.getName(); }
  @Override public boolean isDirectory() { return true; }
  @Override public boolean isValid() { return myFile.isValid(); }
  @Override public boolean isWritable() { return myFile.isWritable(); }
  @Override public boolean isPhysical() { return true; }
  @Override public PsiManager getManager() { return myManager; }
  @Override public @NotNull Language getLanguage() { return Language.ANY; }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public @Nullable PsiDirectory getParent() { return getParentDirectory(); }

  @Override public @Nullable PsiDirectory getParentDirectory() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : myManager.findDirectory(parent);
  }

  @Override public PsiElement @NotNull [] getChildren() {
    List<PsiElement> children = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiElement element = child.isDirectory() ? myManager.findDirectory(child) : myManager.findFile(child);
      if (element != null) children.add(element);
    }
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override public PsiDirectory @NotNull [] getSubdirectories() {
    List<PsiDirectory> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiDirectory directory = child.isDirectory() ? myManager.findDirectory(child) : null;
      if (directory != null) result.add(directory);
    }
    return result.toArray(PsiDirectory.EMPTY_ARRAY);
  }

  @Override public PsiFile @NotNull [] getFiles() {
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiFile file = child.isDirectory() ? null : myManager.findFile(child);
      if (file != null) result.add(file);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override public @Nullable PsiFile findFile(@NotNull String name) {
    VirtualFile child = myFile.findChild(name);
    return child != null && !child.isDirectory() ? myManager.findFile(child) : null;
  }

  /**
   * Failures come out as IllegalStateException here. The IntelliJ Platform's PsiDirectory throws
   * IncorrectOperationException instead, after first checking the name and whether such a file
   * already exists.
   */
  @Override public @NotNull PsiFile createFile(@NotNull String name) {
    try {
      return myManager.findFile(myFile.createChildData(myManager, name));
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public PsiElement setName(@NotNull String name) {
    try {
      // An IOException becomes IllegalStateException here rather than the platform's
      // IncorrectOperationException, and the new name is not checked first.
      myFile.rename(myManager, name);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }

  @Override public void delete() {
    try {
      // An IOException becomes IllegalStateException here instead of the platform's
      // IncorrectOperationException.
      myFile.delete(myManager);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitDirectory(this); }
  @Override public String toString() { return "PsiDirectory:" + myFile.getPath(); }
}
