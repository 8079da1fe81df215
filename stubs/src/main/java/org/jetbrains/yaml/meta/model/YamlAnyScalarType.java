// Stand-in for the IDE host: a meta type that accepts any scalar value.
package org.jetbrains.yaml.meta.model;

public class YamlAnyScalarType extends YamlScalarType {
  private static final YamlAnyScalarType ourInstance = new YamlAnyScalarType();

  public static YamlAnyScalarType getInstance() { return ourInstance; }

  public YamlAnyScalarType() {
    super("any scalar");
  }
}
