/* Stand-in for the IDE host: a folded block scalar (">"). */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLScalarText;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLScalarTextImpl extends YAMLBlockScalarImpl implements YAMLScalarText {
  public YAMLScalarTextImpl() { super(YAMLElementTypes.SCALAR_TEXT_VALUE); }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitScalarText(this); }
}
