/* Stand-in for the IDE host: white space (spaces, line breaks) in a PSI tree. */
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement { }
