/* Stand-in for the IDE host: a literal block scalar ("|"). */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLScalarList;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLScalarListImpl extends YAMLBlockScalarImpl implements YAMLScalarList {
  public YAMLScalarListImpl() { super(YAMLElementTypes.SCALAR_LIST_VALUE); }

  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitScalarList(this); }
}
