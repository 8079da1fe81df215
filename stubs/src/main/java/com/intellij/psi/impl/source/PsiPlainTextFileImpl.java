/* Stand-in for the IDE host: the PSI of a plain text file: one text leaf. */
package com.intellij.psi.impl.source;

import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPlainText;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PsiPlainTextFileImpl extends PsiFileImpl {
  public static final IElementType PLAIN_TEXT_FILE = new IElementType("PLAIN_TEXT_FILE", PlainTextLanguage.INSTANCE);
  public static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", PlainTextLanguage.INSTANCE);

  public PsiPlainTextFileImpl(@NotNull FileViewProvider viewProvider) {
    super(PLAIN_TEXT_FILE, viewProvider, PlainTextLanguage.INSTANCE);
  }

  @Override protected void parse(@NotNull String text) {
    if (!text.isEmpty()) rawAddChild(new PlainTextLeaf(text));
  }

  private static final class PlainTextLeaf extends LeafPsiElement implements PsiPlainText {
    PlainTextLeaf(String text) { super(PLAIN_TEXT, text); }
    @Override public void accept(@NotNull PsiElementVisitor visitor) { visitor.visitPlainText(this); }
  }
}
