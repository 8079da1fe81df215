/* Stand-in for the IDE host: the base of the composite elements of a YAML tree. */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLPsiElement;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import java.util.List;

public abstract class YAMLPsiElementImpl extends CompositePsiElement implements YAMLPsiElement {
  protected YAMLPsiElementImpl(@NotNull IElementType type) { super(type); }

  @Override public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof YamlPsiElementVisitor) acceptYaml((YamlPsiElementVisitor)visitor);
    else visitor.visitElement(this);
  }

  protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitElement(this); }

  /** The first child of [type], if any. */
  protected <T> T childOfType(@NotNull Class<T> type) {
    for (TreeElement child : children()) if (type.isInstance(child)) return type.cast(child);
    return null;
  }

  @Override public String toString() { return "YAML " + getClass().getSimpleName().replace("YAML", "").replace("Impl", ""); }

  static boolean isWhiteSpaceOrComment(PsiElement element) {
    return element instanceof com.intellij.psi.PsiWhiteSpace || element instanceof com.intellij.psi.PsiComment;
  }

  /** Copies of YAML nodes keep their lines aligned when they land at another column. */
  @Override protected void beforeInsert(int index, @NotNull List<TreeElement> newChildren) { YAMLEdits.alignInserted(this, index, newChildren); }
}
