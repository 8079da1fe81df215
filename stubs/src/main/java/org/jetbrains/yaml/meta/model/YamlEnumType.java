// Stand-in for the IDE host: a scalar meta type with a fixed set of values (plus hidden values that are
// accepted but not offered, and deprecated ones that are offered struck out and reported as deprecated).
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class YamlEnumType extends YamlScalarType {
  private final Set<String> myLiterals = new LinkedHashSet<>();
  private final Set<String> myHiddenLiterals = new LinkedHashSet<>();
  private final Set<String> myDeprecatedLiterals = new LinkedHashSet<>();

  public YamlEnumType(@NotNull String typeName) {
    super(typeName);
  }

  public YamlEnumType(@NotNull String typeName, @NotNull String displayName) {
    super(typeName, displayName);
  }

  public @NotNull YamlEnumType withLiterals(String @NotNull ... literals) {
    myLiterals.addAll(Arrays.asList(literals));
    return this;
  }

  public @NotNull YamlEnumType withHiddenLiterals(String @NotNull ... literals) {
    myHiddenLiterals.addAll(Arrays.asList(literals));
    return this;
  }

  public @NotNull YamlEnumType withDeprecatedLiterals(String @NotNull ... literals) {
    myDeprecatedLiterals.addAll(Arrays.asList(literals));
    return this;
  }

  public @NotNull List<String> getLiterals() { return Collections.unmodifiableList(new ArrayList<>(myLiterals)); }

  @Override
  public void validateScalarValue(@NotNull YAMLScalar scalarValue, @NotNull ProblemsHolder holder) {
    String text = scalarValue.getTextValue().trim();
    if (myDeprecatedLiterals.contains(text)) {
      holder.registerProblem(scalarValue, "Value '" + text + "' is deprecated", ProblemHighlightType.LIKE_DEPRECATED);
      return;
    }
    if (myLiterals.contains(text) || myHiddenLiterals.contains(text)) return;
    String message;
    if (myLiterals.isEmpty()) {
      message = "Unknown value '" + text + "'";
    }
    else {
      List<String> shown = new ArrayList<>(myLiterals);
      String list = String.join(", ", shown.subList(0, Math.min(10, shown.size()))) + (shown.size() > 10 ? ", ..." : "");
      message = "Value '" + text + "' is not one of: " + list;
    }
    holder.registerProblem(scalarValue, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }

  @Override
  public @NotNull List<? extends LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar,
                                                                @Nullable CompletionContext completionContext) {
    List<LookupElement> result = new ArrayList<>();
    for (String literal : myLiterals) {
      result.add(LookupElementBuilder.create(literal).withTypeText(getDisplayName(), true));
    }
    for (String literal : myDeprecatedLiterals) {
      if (!myLiterals.contains(literal)) {
        result.add(LookupElementBuilder.create(literal).withTypeText(getDisplayName(), true).withStrikeoutness(true));
      }
    }
    return result;
  }
}
