// Stand-in for the IDE host: the integer meta type (quoted integers only when allowed).
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.regex.Pattern;

public class YamlIntegerType extends YamlScalarType {
  private static final YamlIntegerType ourStrict = new YamlIntegerType(false);
  private static final YamlIntegerType ourQuotedAllowed = new YamlIntegerType(true);
  private static final Pattern INTEGER = Pattern.compile("[-+]?(0|[1-9][0-9_]*|0x[0-9a-fA-F_]+|0o?[0-7_]+)");

  private final boolean myQuotedValuesAllowed;

  public static YamlIntegerType getInstance(boolean quotedValuesAllowed) {
    return quotedValuesAllowed ? ourQuotedAllowed : ourStrict;
  }

  protected YamlIntegerType(boolean quotedValuesAllowed) {
    super("integer");
    myQuotedValuesAllowed = quotedValuesAllowed;
  }

  @Override
  public void validateScalarValue(@NotNull YAMLScalar scalarValue, @NotNull ProblemsHolder holder) {
    if (!myQuotedValuesAllowed && isQuoted(scalarValue)) {
      holder.registerProblem(scalarValue, "Integer value expected, not a quoted string", ProblemHighlightType.ERROR);
      return;
    }
    String text = scalarValue.getTextValue().trim();
    if (!INTEGER.matcher(text).matches()) {
      holder.registerProblem(scalarValue, "Integer value expected", ProblemHighlightType.ERROR);
    }
  }
}
