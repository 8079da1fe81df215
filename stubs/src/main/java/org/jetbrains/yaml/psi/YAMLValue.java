/* Stand-in for the IDE host: a YAML node: a scalar, a mapping, a sequence or an alias. */
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface YAMLValue extends YAMLPsiElement {
  /** The tag of the node (e.g. "!!str"), if it has one. */
  @Nullable PsiElement getTag();
}
