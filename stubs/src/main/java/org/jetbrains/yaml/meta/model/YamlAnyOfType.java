// Stand-in for the IDE host: a meta type whose values must match at least one of the constituent types.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.List;

public class YamlAnyOfType extends YamlComposedTypeBase {
  public YamlAnyOfType(@NotNull String typeName, @NotNull List<? extends YamlMetaType> types) {
    super(typeName, types);
  }

  @Override
  public void validateValue(@NotNull YAMLValue value, @NotNull ProblemsHolder problemsHolder) {
    List<ProblemDescriptor> firstProblems = null;
    for (YamlMetaType type : myTypes) {
      if (!isSuitable(type, value)) continue;
      ProblemsHolder trial = problemsHolder.fork();
      type.validateValue(value, trial);
      if (trial.getResults().isEmpty()) return;
      if (firstProblems == null) firstProblems = trial.getResults();
    }
    if (firstProblems == null) {
      problemsHolder.registerProblem(value, "Value does not match any of the expected types");
    }
    else {
      for (ProblemDescriptor descriptor : firstProblems) problemsHolder.registerProblem(descriptor);
    }
  }

  private static boolean isSuitable(YamlMetaType type, YAMLValue value) {
    if (type instanceof YamlAnything || type instanceof YamlComposedTypeBase) return true;
    if (value instanceof YAMLScalar) return type instanceof YamlScalarType;
    if (value instanceof YAMLMapping) return type instanceof YamlMetaClass;
    if (value instanceof YAMLSequence) return type instanceof YamlArrayType;
    return true;
  }
}
