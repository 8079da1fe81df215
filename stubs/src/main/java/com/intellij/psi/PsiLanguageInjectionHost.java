/* Stand-in for the IDE host: an element whose text can hold text of another language. */
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
}
