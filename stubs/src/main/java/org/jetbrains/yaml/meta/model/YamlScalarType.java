// Stand-in for the IDE host: the base of the scalar meta types; a non-scalar value is reported, a scalar
// one goes to validateScalarValue.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

public abstract class YamlScalarType extends YamlMetaType {
  protected YamlScalarType(@NotNull String typeName) {
    super(typeName);
  }

  protected YamlScalarType(@NotNull String typeName, @NotNull String displayName) {
    super(typeName, displayName);
  }

  @Override
  public void validateValue(@NotNull YAMLValue value, @NotNull ProblemsHolder problemsHolder) {
    if (value instanceof YAMLScalar) {
      validateScalarValue((YAMLScalar)value, problemsHolder);
    }
    else {
      problemsHolder.registerProblem(value, "Scalar value expected", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }
  }

  /** Checks a scalar value of this type; none by default. */
  public void validateScalarValue(@NotNull YAMLScalar scalarValue, @NotNull ProblemsHolder holder) { }

  /** Whether the scalar is written in quotes. */
  protected static boolean isQuoted(@NotNull YAMLScalar scalar) {
    String text = scalar.getText();
    return text != null && (text.startsWith("\"") || text.startsWith("'"));
  }
}
