// Stand-in for the IDE host: a field (key) of a YAML meta class, with its value type, the type per
// relation (scalar value, sequence item, object content) and its flags (required, deprecated, editable,
// many, any name, empty value allowed).
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLValue;

import javax.swing.Icon;
import java.util.EnumMap;
import java.util.Map;

public class Field {
  /** How a value stands under its key: a scalar, the items of a sequence, or the content of a mapping. */
  public enum Relation { SCALAR_VALUE, SEQUENCE_ITEM, OBJECT_CONTENT }

  /** Gives the type of a field late, e.g. a type that is still being built. The value (may be null) is the one the type is asked for. */
  @FunctionalInterface
  public interface MetaTypeSupplier {
    @NotNull YamlMetaType getMetaType(@Nullable YAMLValue value);
  }

  private final String myName;
  private final YamlMetaType myDefaultType;
  private final MetaTypeSupplier mySupplier;
  private final Map<Relation, YamlMetaType> myRelationTypes = new EnumMap<>(Relation.class);
  private boolean myRequired;
  private boolean myDeprecated;
  private boolean myEditable = true;
  private boolean myMany;
  private boolean myAnyName;
  private boolean myEmptyValueAllowed;
  private Icon myLookupIcon;

  public Field(@NotNull String name, @NotNull YamlMetaType defaultType) {
    myName = name;
    myDefaultType = defaultType;
    mySupplier = null;
  }

  public Field(@NotNull String name, @NotNull MetaTypeSupplier supplier) {
    myName = name;
    myDefaultType = null;
    mySupplier = supplier;
  }

  public @NotNull String getName() { return myName; }

  public @NotNull YamlMetaType getDefaultType() {
    return myDefaultType != null ? myDefaultType : mySupplier.getMetaType(null);
  }

  /** The type for the given relation: the relation-specific one when set, else the default type. */
  public @NotNull YamlMetaType getType(@NotNull Relation relation) {
    YamlMetaType specific = myRelationTypes.get(relation);
    return specific != null ? specific : getDefaultType();
  }

  /** The type that the given value (or no value) of this field has. */
  public @NotNull YamlMetaType getTypeFor(@Nullable YAMLValue value) {
    Relation relation = getRelation(value);
    YamlMetaType specific = relation == null ? null : myRelationTypes.get(relation);
    if (specific != null) return specific;
    if (myDefaultType != null) return myDefaultType;
    return mySupplier.getMetaType(value);
  }

  public static @Nullable Relation getRelation(@Nullable YAMLValue value) {
    if (value instanceof YAMLScalar) return Relation.SCALAR_VALUE;
    if (value instanceof YAMLSequence) return Relation.SEQUENCE_ITEM;
    if (value instanceof YAMLMapping) return Relation.OBJECT_CONTENT;
    return null;
  }

  public boolean hasRelationSpecificType(@NotNull Relation relation) { return myRelationTypes.containsKey(relation); }

  public @NotNull Field withRelationSpecificType(@NotNull Relation relation, @NotNull YamlMetaType type) {
    myRelationTypes.put(relation, type);
    return this;
  }

  public @NotNull Field setRequired() { myRequired = true; return this; }
  public @NotNull Field setDeprecated() { myDeprecated = true; return this; }
  public @NotNull Field setNonEditable() { myEditable = false; return this; }
  public @NotNull Field withMultiplicityMany() { myMany = true; return this; }
  public @NotNull Field withAnyName() { myAnyName = true; return this; }
  public @NotNull Field withEmptyValueAllowed(boolean allow) { myEmptyValueAllowed = allow; return this; }

  public boolean isRequired() { return myRequired; }
  public boolean isDeprecated() { return myDeprecated; }
  public boolean isEditable() { return myEditable; }
  public boolean isMany() { return myMany; }
  public boolean isAnyNameAllowed() { return myAnyName; }
  public @Nullable Icon getLookupIcon() { return myLookupIcon; }

  @Override
  public String toString() { return myName + (myMany ? "[]" : "") + ": " + (myDefaultType != null ? myDefaultType.getTypeName() : "<late type>"); }
}
