/* Stand-in for the IDE host: an element of a Go template's PSI tree. */
package com.goide.template.psi;


public interface GoTemplateCompositeElement extends com.intellij.psi.PsiElement {
}
