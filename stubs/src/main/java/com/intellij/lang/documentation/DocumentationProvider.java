/* Stand-in for the IDE host: gives the documentation (HTML) of PSI elements (registered in plugin.xml under
   com.intellij.lang.documentationProvider per language, or com.intellij.documentationProvider). */
package com.intellij.lang.documentation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DocumentationProvider {
  default @Nullable String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) { return null; }

  default @Nullable List<String> getUrlFor(PsiElement element, PsiElement originalElement) { return null; }

  default @Nullable String generateDoc(PsiElement element, PsiElement originalElement) { return null; }

  default @Nullable String generateHoverDoc(PsiElement element, PsiElement originalElement) { return generateDoc(element, originalElement); }

  default @Nullable PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) { return null; }

  default @Nullable PsiElement getDocumentationElementForLink(PsiManager psiManager, String link, PsiElement context) { return null; }

  default @Nullable PsiElement getCustomDocumentationElement(Editor editor, PsiFile file, PsiElement contextElement, int targetOffset) {
    if (this instanceof DocumentationProviderEx) return ((DocumentationProviderEx)this).getCustomDocumentationElement(editor, file, contextElement);
    return null;
  }
}
