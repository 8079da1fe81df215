// Stand-in for the IDE host: an object meta type, i.e. a mapping with known keys (features). A feature
// with "any name" accepts every key that is not declared.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YamlMetaClass extends YamlMetaType {
  private final List<Field> myFeatures = new ArrayList<>();

  public YamlMetaClass(@NotNull String typeName) {
    super(typeName);
  }

  public @NotNull List<Field> getFeatures() { return myFeatures; }

  public @NotNull Field addFeature(@NotNull Field field) {
    myFeatures.add(field);
    return field;
  }

  public @NotNull Field addFeature(@NotNull String name, @NotNull Field.MetaTypeSupplier supplier) {
    return addFeature(new Field(name, supplier));
  }

  /** Adds a field named after the scalar type's type name. */
  public @NotNull Field addScalarFeature(@NotNull YamlScalarType type) {
    return addFeature(new Field(type.getTypeName(), type));
  }

  public @NotNull Field addStringFeature(@NotNull String name) {
    return addFeature(new Field(name, YamlStringType.getInstance()));
  }

  @Override
  public @Nullable Field findFeatureByName(@NotNull String name) {
    Field anyName = null;
    for (Field field : myFeatures) {
      if (field.isAnyNameAllowed()) {
        if (anyName == null) anyName = field;
      }
      else if (field.getName().equals(name)) {
        return field;
      }
    }
    return anyName;
  }

  @Override
  public @NotNull List<String> computeMissingFields(@NotNull Set<String> existingFields) {
    List<String> result = new ArrayList<>();
    for (Field field : myFeatures) {
      if (field.isRequired() && !field.isAnyNameAllowed() && !existingFields.contains(field.getName())) {
        result.add(field.getName());
      }
    }
    return result;
  }

  @Override
  public @NotNull List<Field> computeKeyCompletions(@Nullable YAMLMapping existingMapping) {
    Set<String> existing = new HashSet<>();
    if (existingMapping != null) {
      for (YAMLKeyValue keyValue : existingMapping.getKeyValues()) {
        existing.add(keyValue.getKeyText().trim());
      }
    }
    List<Field> result = new ArrayList<>();
    for (Field field : myFeatures) {
      if (!field.isAnyNameAllowed() && !existing.contains(field.getName())) {
        result.add(field);
      }
    }
    return result;
  }

  @Override
  public boolean isUnknownKeyReported() {
    return !myFeatures.isEmpty();
  }

  @Override
  public void validateValue(@NotNull YAMLValue value, @NotNull ProblemsHolder problemsHolder) {
    if (value instanceof YAMLMapping) return;
    if (value instanceof YAMLScalar && ((YAMLScalar)value).getTextValue().trim().isEmpty()) return;
    problemsHolder.registerProblem(value, "Object expected", ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }
}
