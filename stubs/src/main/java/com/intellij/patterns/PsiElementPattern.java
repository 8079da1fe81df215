// Stand-in for the IDE host: a pattern on PSI elements (element type, parents, file, language).
package com.intellij.patterns;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>>
  extends TreeElementPattern<PsiElement, T, Self> {

  protected PsiElementPattern(@NotNull Class<T> aClass) {
    super(aClass);
  }

  @Override
  protected @Nullable PsiElement getParent(@NotNull PsiElement element) {
    return element instanceof PsiFile ? null : element.getParent();
  }

  private static @Nullable IElementType elementType(@NotNull PsiElement element) {
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  public @NotNull Self withElementType(@NotNull IElementType type) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) { return elementType(t) == type; }
    });
  }

  public @NotNull Self withElementType(@NotNull TokenSet types) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) {
        IElementType type = elementType(t);
        return type != null && types.contains(type);
      }
    });
  }

  public @NotNull Self withText(@NotNull String text) {
    return with(new PatternCondition<T>("withText") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) { return text.equals(t.getText()); }
    });
  }

  public @NotNull Self withLanguage(@NotNull Language language) {
    return with(new PatternCondition<T>("withLanguage") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) { return language.equals(t.getLanguage()); }
    });
  }

  public @NotNull Self inFile(@NotNull ElementPattern<? extends PsiFile> filePattern) {
    return with(new PatternCondition<T>("inFile") {
      @Override
      public boolean accepts(@NotNull T t, ProcessingContext context) { return filePattern.accepts(t.getContainingFile(), context); }
    });
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      super(aClass);
    }
  }
}
