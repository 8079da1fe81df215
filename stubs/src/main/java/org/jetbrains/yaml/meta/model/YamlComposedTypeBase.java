// Stand-in for the IDE host: the base of meta types made of other meta types; keys, missing keys,
// completions and lookups are taken from the constituents.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class YamlComposedTypeBase extends YamlMetaType {
  protected final List<YamlMetaType> myTypes;

  protected YamlComposedTypeBase(@NotNull String typeName, @NotNull List<? extends YamlMetaType> types) {
    super(typeName);
    myTypes = Collections.unmodifiableList(new ArrayList<>(types));
  }

  public @NotNull List<YamlMetaType> getTypes() { return myTypes; }

  @Override
  public @Nullable Field findFeatureByName(@NotNull String name) {
    Field anyName = null;
    for (YamlMetaType type : myTypes) {
      Field field = type.findFeatureByName(name);
      if (field != null) {
        if (!field.isAnyNameAllowed()) return field;
        if (anyName == null) anyName = field;
      }
    }
    return anyName;
  }

  @Override
  public @NotNull List<String> computeMissingFields(@NotNull Set<String> existingFields) {
    List<String> result = new ArrayList<>();
    for (YamlMetaType type : myTypes) {
      for (String name : type.computeMissingFields(existingFields)) {
        if (!result.contains(name)) result.add(name);
      }
    }
    return result;
  }

  @Override
  public @NotNull List<Field> computeKeyCompletions(@Nullable YAMLMapping existingMapping) {
    Map<String, Field> result = new LinkedHashMap<>();
    for (YamlMetaType type : myTypes) {
      for (Field field : type.computeKeyCompletions(existingMapping)) {
        result.putIfAbsent(field.getName(), field);
      }
    }
    return new ArrayList<>(result.values());
  }

  @Override
  public boolean isUnknownKeyReported() {
    for (YamlMetaType type : myTypes) {
      if (type instanceof YamlMetaClass && ((YamlMetaClass)type).getFeatures().isEmpty()) continue;
      if (!type.isUnknownKeyReported() && (type instanceof YamlMetaClass || type instanceof YamlComposedTypeBase || type instanceof YamlAnything)) {
        return false;
      }
    }
    for (YamlMetaType type : myTypes) {
      if (type.isUnknownKeyReported()) return true;
    }
    return false;
  }

  @Override
  public @NotNull List<? extends LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar,
                                                                @Nullable CompletionContext completionContext) {
    List<LookupElement> result = new ArrayList<>();
    for (YamlMetaType type : myTypes) {
      result.addAll(type.getValueLookups(insertedScalar, completionContext));
    }
    return result;
  }
}
