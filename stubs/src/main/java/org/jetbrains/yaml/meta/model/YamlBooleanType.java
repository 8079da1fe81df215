// Stand-in for the IDE host: the boolean meta type; completes true and false.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.Arrays;
import java.util.List;

public class YamlBooleanType extends YamlScalarType {
  private static final YamlBooleanType ourInstance = new YamlBooleanType();

  public static YamlBooleanType getSharedInstance() { return ourInstance; }

  protected YamlBooleanType() {
    super("boolean");
  }

  @Override
  public void validateScalarValue(@NotNull YAMLScalar scalarValue, @NotNull ProblemsHolder holder) {
    String text = scalarValue.getTextValue().trim();
    if (isQuoted(scalarValue) || !(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
      holder.registerProblem(scalarValue, "Boolean value expected (true or false)", ProblemHighlightType.ERROR);
    }
  }

  @Override
  public @NotNull List<? extends LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar,
                                                                @Nullable CompletionContext completionContext) {
    return Arrays.asList(LookupElementBuilder.create("true"), LookupElementBuilder.create("false"));
  }
}
