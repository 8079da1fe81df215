// Stand-in for the IDE host: the number meta type (quoted numbers only when allowed).
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLScalar;

public class YamlNumberType extends YamlScalarType {
  private static final YamlNumberType ourStrict = new YamlNumberType(false);
  private static final YamlNumberType ourQuotedAllowed = new YamlNumberType(true);

  private final boolean myQuotedValuesAllowed;

  public static YamlNumberType getInstance(boolean quotedValuesAllowed) {
    return quotedValuesAllowed ? ourQuotedAllowed : ourStrict;
  }

  protected YamlNumberType(boolean quotedValuesAllowed) {
    super("number");
    myQuotedValuesAllowed = quotedValuesAllowed;
  }

  @Override
  public void validateScalarValue(@NotNull YAMLScalar scalarValue, @NotNull ProblemsHolder holder) {
    if (!myQuotedValuesAllowed && isQuoted(scalarValue)) {
      holder.registerProblem(scalarValue, "Number value expected, not a quoted string", ProblemHighlightType.ERROR);
      return;
    }
    String text = scalarValue.getTextValue().trim().replace("_", "");
    if (text.equals(".inf") || text.equals("-.inf") || text.equals("+.inf") || text.equals(".nan")) return;
    try {
      Double.parseDouble(text);
    }
    catch (NumberFormatException e) {
      holder.registerProblem(scalarValue, "Number value expected", ProblemHighlightType.ERROR);
    }
  }
}
