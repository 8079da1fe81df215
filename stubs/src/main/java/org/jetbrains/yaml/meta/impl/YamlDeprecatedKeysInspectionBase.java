// Stand-in for the IDE host: reports the keys whose field is deprecated.
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public abstract class YamlDeprecatedKeysInspectionBase extends YamlMetaTypeInspectionBase {
  @Override
  protected @NotNull PsiElementVisitor doBuildVisitor(@NotNull ProblemsHolder holder, @NotNull YamlMetaTypeProvider metaTypeProvider) {
    return new SimpleYamlPsiVisitor() {
      @Override
      public void visitYAMLKeyValue(@NotNull YAMLKeyValue keyValue) {
        PsiElement key = keyValue.getKey();
        if (key == null) return;
        YamlMetaTypeProvider.MetaTypeProxy proxy = metaTypeProvider.getKeyValueMetaType(keyValue);
        if (proxy != null && proxy.getField().isDeprecated()) {
          holder.registerProblem(key, "Key '" + keyValue.getKeyText().trim() + "' is deprecated", ProblemHighlightType.LIKE_DEPRECATED);
        }
      }
    };
  }
}
