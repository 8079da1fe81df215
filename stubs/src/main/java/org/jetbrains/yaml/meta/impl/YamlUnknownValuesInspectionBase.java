// Stand-in for the IDE host: lets the meta type of every key-value, sequence item and document value
// check the key and the value (wrong kind of value, unknown enum value, bad integer, ...).
package org.jetbrains.yaml.meta.impl;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public abstract class YamlUnknownValuesInspectionBase extends YamlMetaTypeInspectionBase {
  @Override
  protected @NotNull PsiElementVisitor doBuildVisitor(@NotNull ProblemsHolder holder, @NotNull YamlMetaTypeProvider metaTypeProvider) {
    return new ValuesChecker(holder, metaTypeProvider);
  }

  public static class ValuesChecker extends SimpleYamlPsiVisitor {
    protected final ProblemsHolder myProblemsHolder;
    protected final YamlMetaTypeProvider myMetaTypeProvider;

    public ValuesChecker(@NotNull ProblemsHolder problemsHolder, @NotNull YamlMetaTypeProvider metaTypeProvider) {
      myProblemsHolder = problemsHolder;
      myMetaTypeProvider = metaTypeProvider;
    }

    @Override
    public void visitYAMLKeyValue(@NotNull YAMLKeyValue keyValue) {
      YamlMetaTypeProvider.MetaTypeProxy proxy = myMetaTypeProvider.getKeyValueMetaType(keyValue);
      if (proxy == null) return;
      proxy.getMetaType().validateKey(keyValue, myProblemsHolder);
      YAMLValue value = keyValue.getValue();
      YamlMetaTypeProvider.MetaTypeProxy valueProxy = value == null ? null : myMetaTypeProvider.getValueMetaType(value);
      if (valueProxy != null) {
        valueProxy.getMetaType().validateValue(value, myProblemsHolder);
      }
    }

    @Override
    public void visitYAMLSequenceItem(@NotNull YAMLSequenceItem item) {
      YAMLValue value = item.getValue();
      if (value == null) return;
      YamlMetaTypeProvider.MetaTypeProxy proxy = myMetaTypeProvider.getValueMetaType(value);
      if (proxy != null) proxy.getMetaType().validateValue(value, myProblemsHolder);
    }

    @Override
    public void visitYAMLDocument(@NotNull YAMLDocument document) {
      YAMLValue value = document.getTopLevelValue();
      if (value == null) return;
      YamlMetaTypeProvider.MetaTypeProxy proxy = myMetaTypeProvider.getValueMetaType(value);
      if (proxy != null) proxy.getMetaType().validateValue(value, myProblemsHolder);
    }
  }
}
