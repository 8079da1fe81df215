/* Stand-in for the IDE host: a YAML anchor ("&name"). */
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

public interface YAMLAnchor extends PsiNamedElement {
  @Nullable YAMLValue getMarkedValue();
}
