/* Stand-in for the IDE host: the folding regions of YAML: documents, and mappings, sequences and block
   scalars that take several lines. */
package org.jetbrains.yaml.folding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.folding.CustomFoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.*;

import java.util.List;

public class YAMLFoldingBuilder extends CustomFoldingBuilder {
  @Override protected void buildLanguageFoldRegions(@NotNull List<FoldingDescriptor> descriptors, @NotNull PsiElement root,
                                                    @NotNull Document document, boolean quick) {
    collect(descriptors, root, document);
  }

  private static void collect(List<FoldingDescriptor> descriptors, PsiElement element, Document document) {
    if (element instanceof YAMLDocument || element instanceof YAMLCompoundValue || element instanceof YAMLBlockScalar) {
      TextRange range = element.getTextRange();
      if (range.getLength() > 0 && range.getEndOffset() <= document.getTextLength()
          && document.getLineNumber(range.getStartOffset()) < document.getLineNumber(range.getEndOffset())) {
        descriptors.add(new FoldingDescriptor(element.getNode(), range));
      }
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof YAMLPsiElement) collect(descriptors, child, document);
    }
  }

  @Override protected String getLanguagePlaceholderText(@NotNull ASTNode node, @NotNull TextRange range) {
    PsiElement element = node.getPsi();
    if (element instanceof YAMLDocument) return "---";
    if (element instanceof YAMLMapping) return "{...}";
    if (element instanceof YAMLSequence) return "[...]";
    if (element instanceof YAMLScalar) {
      String value = ((YAMLScalar)element).getTextValue();
      int lineEnd = value.indexOf('\n');
      return (lineEnd < 0 ? value : value.substring(0, lineEnd)) + "...";
    }
    return "...";
  }

  @Override protected boolean isRegionCollapsedByDefault(@NotNull ASTNode node) { return false; }
}
