// Stand-in for the IDE host: a sequence meta type whose items have the element type.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLValue;

public class YamlArrayType extends YamlMetaType {
  private final YamlMetaType myElementType;

  public YamlArrayType(@NotNull YamlMetaType elementType) {
    super(elementType.getTypeName() + "[]", elementType.getDisplayName() + "[]");
    myElementType = elementType;
  }

  public @NotNull YamlMetaType getElementType() { return myElementType; }

  @Override
  public void validateValue(@NotNull YAMLValue value, @NotNull ProblemsHolder problemsHolder) {
    if (value instanceof YAMLSequence) return;
    if (myElementType instanceof YamlAnything) return;
    if (value instanceof YAMLScalar && ((YAMLScalar)value).getTextValue().trim().isEmpty()) return;
    problemsHolder.registerProblem(value, "Array expected", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }
}
