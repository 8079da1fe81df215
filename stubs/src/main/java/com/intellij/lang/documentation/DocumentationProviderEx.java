/* Stand-in for the IDE host: a documentation provider that may choose the element to document itself. */
package com.intellij.lang.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public class DocumentationProviderEx implements DocumentationProvider {
  public @Nullable PsiElement getCustomDocumentationElement(Editor editor, PsiFile file, PsiElement contextElement) { return null; }
}
