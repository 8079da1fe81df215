/* Stand-in for the IDE host: a Go template file. */
package com.goide.template.psi;


public interface GoTemplateFile extends com.intellij.psi.PsiFile {
}
