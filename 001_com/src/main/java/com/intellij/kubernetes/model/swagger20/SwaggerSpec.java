package com.intellij.kubernetes.model.swagger20;

import com.google.gson.Gson;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * {@link SwaggerSpec} is the POJO representation of the Swagger API specification.
 * It does not contain all the fields from the specification file, instead only the sections we need for the plugin.
 *
 * <p> Use {@link #loadFrom(Reader)} to parse/deserialize the spec from the Swagger JSON file.
 */
@SuppressWarnings("FieldMayBeFinal")
public class SwaggerSpec {
  private Info info;
  /**
   * Initialized here so empty maps remain when the JSON lacks paths or definitions.
   */
  private final Map<String, Endpoint> paths = new HashMap<>();
  private final Map<String, Definition> definitions = new HashMap<>();

  /**
   * Gson returns null for empty input, hence nullable; malformed JSON throws instead.
   */
  @Nullable
  public static SwaggerSpec loadFrom(Reader reader) {
    Gson gson = new Gson();
    return gson.fromJson(reader, SwaggerSpec.class);
  }

  @Nullable
  public Info getInfo() {
    return info;
  }

  /**
   * Returns the live map, so changes made by callers affect this spec.
   */
  public Map<String, Definition> getDefinitions() {
    return definitions;
  }

  public Map<String, Endpoint> getPaths() {
    return paths;
  }
}
