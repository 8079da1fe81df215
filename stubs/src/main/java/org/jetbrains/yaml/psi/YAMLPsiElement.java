/* Stand-in for the IDE host: an element of a YAML tree. */
package org.jetbrains.yaml.psi;

import com.intellij.psi.NavigatablePsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface YAMLPsiElement extends NavigatablePsiElement {
  /** The YAML children of this element. */
  @NotNull List<YAMLPsiElement> getYAMLElements();
}
