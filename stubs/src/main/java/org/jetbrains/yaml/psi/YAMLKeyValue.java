/* Stand-in for the IDE host: a key and its value in a YAML mapping. */
package org.jetbrains.yaml.psi;

import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface YAMLKeyValue extends YAMLPsiElement, PsiNamedElement, NavigatablePsiElement {
  /** The key (a leaf for a scalar key), or null for a pair without a key. */
  @Nullable PsiElement getKey();
  @NotNull String getKeyText();
  @Nullable YAMLValue getValue();
  @NotNull String getValueText();
  @Nullable YAMLMapping getParentMapping();
  void setValue(YAMLValue value);
}
