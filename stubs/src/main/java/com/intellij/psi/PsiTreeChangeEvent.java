/* Stand-in for the IDE host: a change of a PSI tree: which file, which parent, which children. */
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.EventObject;

public class PsiTreeChangeEvent extends EventObject {
  public static final String PROP_WRITABLE = "writable";

  protected PsiElement myParent;
  protected PsiElement myOldParent;
  protected PsiElement myNewParent;
  protected PsiFile myFile;
  protected int myOffset;
  protected int myOldLength;
  protected PsiElement myElement;
  protected String myPropertyName;
  protected Object myOldValue;
  protected Object myNewValue;

  public PsiTreeChangeEvent(@NotNull PsiManager manager) { super(manager); }

  public PsiElement getParent() { return myParent; }
  public void setParent(PsiElement parent) { myParent = parent; }
  public PsiElement getOldParent() { return myOldParent; }
  public PsiElement getNewParent() { return myNewParent; }
  public PsiElement getElement() { return myElement; }
  public String getPropertyName() { return myPropertyName; }
  public Object getOldValue() { return myOldValue; }
  public Object getNewValue() { return myNewValue; }
  public PsiFile getFile() { return myFile; }
  public void setFile(PsiFile file) { myFile = file; }
  public int getOffset() { return myOffset; }
  public int getOldLength() { return myOldLength; }
}
