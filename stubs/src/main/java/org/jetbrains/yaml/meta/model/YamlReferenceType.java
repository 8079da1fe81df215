// Stand-in for the IDE host: a scalar meta type whose values refer to something (files, declarations...).
package org.jetbrains.yaml.meta.model;

import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLScalar;

public class YamlReferenceType extends YamlScalarType {
  public YamlReferenceType(@NotNull String typeName) {
    super(typeName);
  }

  public YamlReferenceType(@NotNull String typeName, @NotNull String displayName) {
    super(typeName, displayName);
  }

  /** The references of a value of this type; none by default. */
  public PsiReference @NotNull [] getReferencesFromValue(@NotNull YAMLScalar valueScalar) {
    return new PsiReference[0];
  }
}
