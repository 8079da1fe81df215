// Stand-in for the IDE host: reports the keys that the meta type of their mapping does not know.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

public abstract class YamlUnknownKeysInspectionBase extends YamlMetaTypeInspectionBase {
  @Override
  protected @NotNull PsiElementVisitor doBuildVisitor(@NotNull ProblemsHolder holder, @NotNull YamlMetaTypeProvider metaTypeProvider) {
    return new KeysChecker(holder, metaTypeProvider);
  }

  public static class KeysChecker extends SimpleYamlPsiVisitor {
    protected final ProblemsHolder myProblemsHolder;
    protected final YamlMetaTypeProvider myMetaTypeProvider;

    public KeysChecker(@NotNull ProblemsHolder problemsHolder, @NotNull YamlMetaTypeProvider metaTypeProvider) {
      myProblemsHolder = problemsHolder;
      myMetaTypeProvider = metaTypeProvider;
    }

    @Override
    public void visitYAMLKeyValue(@NotNull YAMLKeyValue keyValue) {
      PsiElement key = keyValue.getKey();
      YAMLMapping mapping = keyValue.getParentMapping();
      if (key == null || mapping == null) return;
      YamlMetaTypeProvider.MetaTypeProxy mappingProxy = myMetaTypeProvider.getValueMetaType(mapping);
      if (mappingProxy == null) return;
      YamlMetaType type = mappingProxy.getMetaType();
      if (!type.isUnknownKeyReported()) return;
      String name = keyValue.getKeyText().trim();
      if (type.findFeatureByName(name) == null) {
        myProblemsHolder.registerProblem(key, "Key '" + name + "' is not expected here", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
      }
    }
  }
}
