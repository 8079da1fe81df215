// Stand-in for the IDE host: the string meta type (any scalar is a string).
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;

public class YamlStringType extends YamlScalarType {
  private static final YamlStringType ourInstance = new YamlStringType();

  public static YamlStringType getInstance() { return ourInstance; }

  public YamlStringType() {
    super("string");
  }

  protected YamlStringType(@NotNull String typeName) {
    super(typeName);
  }
}
