/* Stand-in for the IDE host: a YAML document: an optional "---" marker and one top-level value. */
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLDocumentImpl extends YAMLPsiElementImpl implements YAMLDocument {
  public YAMLDocumentImpl() { super(YAMLElementTypes.DOCUMENT); }

  @Override public @Nullable YAMLValue getTopLevelValue() { return childOfType(YAMLValue.class); }
  @Override protected void acceptYaml(@NotNull YamlPsiElementVisitor visitor) { visitor.visitDocument(this); }
}
