/* Stand-in for the IDE host: an element of a YAML tree. */
package org.jetbrains.yaml.psi;

import com.intellij.psi.NavigatablePsiElement;

public interface YAMLPsiElement extends NavigatablePsiElement {
}
