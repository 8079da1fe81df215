// Stand-in for the IDE host: a meta type together with the field it stands in.
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public class TypeFieldPair {
  private final YamlMetaType myMetaType;
  private final Field myField;

  public TypeFieldPair(@NotNull YamlMetaType metaType, @NotNull Field field) {
    myMetaType = metaType;
    myField = field;
  }

  public @NotNull YamlMetaType getMetaType() { return myMetaType; }

  public @NotNull Field getField() { return myField; }

  @Override
  public String toString() { return myField.getName() + " -> " + myMetaType.getTypeName(); }
}
