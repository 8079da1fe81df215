/* Stand-in for the IDE host: a piece of another language's text inside a tree (e.g. a template directive in YAML). */
package com.intellij.psi.templateLanguages;

import com.intellij.psi.PsiElement;

public interface OuterLanguageElement extends PsiElement { }
