/* Stand-in for the IDE host: the base of YAML nodes (scalars, mappings, sequences, aliases). */
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public abstract class YAMLValueImpl extends YAMLPsiElementImpl implements YAMLValue {
  protected YAMLValueImpl(@NotNull IElementType type) { super(type); }

  @Override public @Nullable PsiElement getTag() {
    for (TreeElement child : children()) if (child.getElementType() == YAMLTokenTypes.TAG) return child;
    return null;
  }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitValue(this); }
}
