// Stand-in for the IDE host: the base of every YAML meta type. The engine (YamlMetaTypeProvider, the
// Yaml...InspectionBase classes, the completion and documentation bases) asks a type for its fields,
// missing keys, key and value completions, and lets it validate keys and values.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.ProblemsHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

import javax.swing.Icon;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class YamlMetaType {
  private final String myTypeName;
  private String myDisplayName;

  protected YamlMetaType(@NotNull String typeName) {
    this(typeName, typeName);
  }

  protected YamlMetaType(@NotNull String typeName, @NotNull String displayName) {
    myTypeName = typeName;
    myDisplayName = displayName;
  }

  public @NotNull String getTypeName() { return myTypeName; }

  public @NotNull String getDisplayName() { return myDisplayName; }

  public void setDisplayName(@NotNull String displayName) { myDisplayName = displayName; }

  public @Nullable Icon getIcon() { return null; }

  /** The field for a key of a mapping of this type; null when the key is not known (or the type has no keys). */
  public @Nullable Field findFeatureByName(@NotNull String name) { return null; }

  /** The names of the required keys that are not among the existing ones. */
  public @NotNull List<String> computeMissingFields(@NotNull Set<String> existingFields) { return Collections.emptyList(); }

  /** The fields that may still be added to the given mapping (or to a new mapping when null). */
  public @NotNull List<Field> computeKeyCompletions(@Nullable YAMLMapping existingMapping) { return Collections.emptyList(); }

  /** Whether an unknown key in a mapping of this type is a problem. */
  public boolean isUnknownKeyReported() { return false; }

  /** Checks the key of a key-value whose value has this type. */
  public void validateKey(@NotNull YAMLKeyValue keyValue, @NotNull ProblemsHolder problemsHolder) { }

  /** Checks a value of this type. */
  public void validateValue(@NotNull YAMLValue value, @NotNull ProblemsHolder problemsHolder) { }

  /** Completion variants for a scalar value of this type. */
  public @NotNull List<? extends LookupElement> getValueLookups(@NotNull YAMLScalar insertedScalar,
                                                                @Nullable CompletionContext completionContext) {
    return Collections.emptyList();
  }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myTypeName + ")"; }
}
