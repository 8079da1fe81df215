// Stand-in for the IDE host: reports the mappings that lack required keys of their meta type.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class YamlMissingKeysInspectionBase extends YamlMetaTypeInspectionBase {
  @Override
  protected @NotNull PsiElementVisitor doBuildVisitor(@NotNull ProblemsHolder holder, @NotNull YamlMetaTypeProvider metaTypeProvider) {
    return new StructureChecker(this, holder, metaTypeProvider);
  }

  /** The element the problem is shown on: the key of the mapping's key-value, else the mapping. */
  protected @NotNull PsiElement getElementToHighlight(@NotNull YAMLMapping mapping) {
    PsiElement parent = mapping.getParent();
    if (parent instanceof YAMLKeyValue) {
      PsiElement key = ((YAMLKeyValue)parent).getKey();
      return key != null ? key : parent;
    }
    return mapping;
  }

  public static class StructureChecker extends SimpleYamlPsiVisitor {
    protected final YamlMissingKeysInspectionBase myInspection;
    protected final ProblemsHolder myProblemsHolder;
    protected final YamlMetaTypeProvider myMetaTypeProvider;

    public StructureChecker(@NotNull YamlMissingKeysInspectionBase inspection,
                            @NotNull ProblemsHolder problemsHolder,
                            @NotNull YamlMetaTypeProvider metaTypeProvider) {
      myInspection = inspection;
      myProblemsHolder = problemsHolder;
      myMetaTypeProvider = metaTypeProvider;
    }

    @Override
    public void visitYAMLMapping(@NotNull YAMLMapping mapping) {
      YamlMetaTypeProvider.MetaTypeProxy proxy = myMetaTypeProvider.getValueMetaType(mapping);
      if (proxy == null) return;
      Set<String> existing = new LinkedHashSet<>();
      for (YAMLKeyValue keyValue : mapping.getKeyValues()) {
        existing.add(keyValue.getKeyText().trim());
      }
      List<String> missing = proxy.getMetaType().computeMissingFields(existing);
      if (missing.isEmpty()) return;
      String names = missing.stream().map(name -> "'" + name + "'").collect(Collectors.joining(", "));
      String message = (missing.size() == 1 ? "Missing required key: " : "Missing required keys: ") + names;
      myProblemsHolder.registerProblem(myInspection.getElementToHighlight(mapping), message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }
  }
}
