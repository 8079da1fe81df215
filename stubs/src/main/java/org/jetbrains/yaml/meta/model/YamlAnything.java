// Stand-in for the IDE host: a meta type that accepts any value (scalar, sequence or mapping with any keys).
package org.jetbrains.yaml.meta.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YamlAnything extends YamlMetaType {
  private static final YamlAnything ourInstance = new YamlAnything();
  private static final Field ourAnyField = new Field("<any>", ourInstance).withAnyName().withEmptyValueAllowed(true);

  public static YamlAnything getInstance() { return ourInstance; }

  protected YamlAnything() {
    super("anything");
  }

  @Override
  public @Nullable Field findFeatureByName(@NotNull String name) { return ourAnyField; }
}
