/* Stand-in for the IDE host: visits YAML elements; each visit method falls back to the one of its kind. */
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElementVisitor;

public abstract class YamlPsiElementVisitor extends PsiElementVisitor {
  public void visitAlias(YAMLAlias alias) { visitValue(alias); }
  public void visitCompoundValue(YAMLCompoundValue compoundValue) { visitValue(compoundValue); }
  public void visitDocument(YAMLDocument document) { visitElement(document); }
  public void visitKeyValue(YAMLKeyValue keyValue) { visitElement(keyValue); }
  public void visitMapping(YAMLMapping mapping) { visitCompoundValue(mapping); }
  public void visitSequenceItem(YAMLSequenceItem sequenceItem) { visitElement(sequenceItem); }
  public void visitQuotedText(YAMLQuotedText quotedText) { visitScalar(quotedText); }
  public void visitScalar(YAMLScalar scalar) { visitValue(scalar); }
  public void visitScalarList(YAMLScalarList scalarList) { visitScalar(scalarList); }
  public void visitScalarText(YAMLScalarText scalarText) { visitScalar(scalarText); }
  public void visitSequence(YAMLSequence sequence) { visitCompoundValue(sequence); }
  public void visitValue(YAMLValue value) { visitElement(value); }
}
