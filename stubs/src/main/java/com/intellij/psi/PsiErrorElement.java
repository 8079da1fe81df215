/* Stand-in for the IDE host: a part of a file that could not be parsed. */
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
}
