// Stand-in for the IDE host: an object meta type that accepts any keys with any values.
package org.jetbrains.yaml.meta.model;

public class YamlUnstructuredClass extends YamlMetaClass {
  private static final YamlUnstructuredClass ourInstance = new YamlUnstructuredClass();

  public static YamlUnstructuredClass getInstance() { return ourInstance; }

  protected YamlUnstructuredClass() {
    super("object");
    addFeature(new Field("<any-key>", YamlAnything.getInstance()).withAnyName().withEmptyValueAllowed(true));
  }

  @Override
  public boolean isUnknownKeyReported() { return false; }
}
