// Stand-in for the IDE host: the base of the meta-type inspections. It asks the subclass for the meta
// type provider of the file and builds the visitor with it (none without a provider).
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

public abstract class YamlMetaTypeInspectionBase extends LocalInspectionTool {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    YamlMetaTypeProvider metaTypeProvider = getMetaTypeProvider(holder);
    if (metaTypeProvider == null) return PsiElementVisitor.EMPTY_VISITOR;
    return doBuildVisitor(holder, metaTypeProvider);
  }

  protected abstract @Nullable YamlMetaTypeProvider getMetaTypeProvider(@NotNull ProblemsHolder holder);

  protected abstract @NotNull PsiElementVisitor doBuildVisitor(@NotNull ProblemsHolder holder, @NotNull YamlMetaTypeProvider metaTypeProvider);

  /** A visitor of single YAML elements: visitElement hands each element to the visit method of its kind (no recursion; the inspection engine visits every element). */
  public static class SimpleYamlPsiVisitor extends PsiElementVisitor {
    @Override
    public void visitElement(@NotNull PsiElement element) {
      if (element instanceof YAMLKeyValue) visitYAMLKeyValue((YAMLKeyValue)element);
      else if (element instanceof YAMLMapping) visitYAMLMapping((YAMLMapping)element);
      else if (element instanceof YAMLSequence) visitYAMLSequence((YAMLSequence)element);
      else if (element instanceof YAMLSequenceItem) visitYAMLSequenceItem((YAMLSequenceItem)element);
      else if (element instanceof YAMLScalar) visitYAMLScalar((YAMLScalar)element);
      else if (element instanceof YAMLDocument) visitYAMLDocument((YAMLDocument)element);
      else if (element instanceof YAMLFile) visitYAMLFile((YAMLFile)element);
    }

    public void visitYAMLFile(@NotNull YAMLFile file) { }

    public void visitYAMLDocument(@NotNull YAMLDocument document) { }

    public void visitYAMLMapping(@NotNull YAMLMapping mapping) { }

    public void visitYAMLKeyValue(@NotNull YAMLKeyValue keyValue) { }

    public void visitYAMLSequence(@NotNull YAMLSequence sequence) { }

    public void visitYAMLSequenceItem(@NotNull YAMLSequenceItem item) { }

    public void visitYAMLScalar(@NotNull YAMLScalar scalar) { }
  }
}
