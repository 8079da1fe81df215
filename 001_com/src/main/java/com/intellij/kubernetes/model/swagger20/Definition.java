/*
 * Models one schema definition from a Swagger 2.0 spec, filled in by Gson or Jackson. Property
 * schemas are nested Definitions, forming a tree, and group-version-kinds tie a definition to
 * resource kinds.
 */
package com.intellij.kubernetes.model.swagger20;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Definition extends TypeDefWithDescription {

  private Object[] oneOf;
  private Map<String, Definition> properties;
  /**
   * Each key carries both a Gson and a Jackson name so either parser fills the same field.
   */
  @JsonProperty("required")
  @SerializedName("required")
  private List<String> requiredProperties;
  @SerializedName("x-kubernetes-group-version-kind")
  @JsonProperty("x-kubernetes-group-version-kind")
  private Set<GroupVersionKind> groupVersionKinds;
  @SerializedName("x-intellij-metatype")
  @JsonProperty("x-intellij-metatype")
  private String metatypeName;

  public void setOneOf(Object[] oneOf) {
    this.oneOf = oneOf;
  }

  @NotNull
  public Map<String, Definition> getProperties() {
    if (properties == null) {
      properties = new HashMap<>();
    }
    return properties;
  }

  /**
   * Merges into the existing map instead of replacing it, so earlier keys survive unless
   * overwritten.
   */
  public void setProperties(Map<String, Definition> properties) {
    getProperties().putAll(properties);
  }

  @NotNull
  public List<String> getRequiredProperties() {
    if (requiredProperties == null) {
      requiredProperties = new ArrayList<>();
    }
    return requiredProperties;
  }

  @NotNull
  public Set<GroupVersionKind> getGroupVersionKinds() {
    // Gives an unmodifiable empty set when none was associated; add entries through associateWith,
    // which creates the real set.
    return groupVersionKinds == null ? Collections.emptySet() : groupVersionKinds;
  }

  @Nullable
  public String getMetatypeName() {
    return metatypeName;
  }

  public void associateWith(@NotNull GroupVersionKind gvk) {
    if (groupVersionKinds == null) {
      groupVersionKinds = new HashSet<>();
    }
    groupVersionKinds.add(gvk);
  }

  public boolean isResourceDefinition() {
    // Both keys are needed: apiVersion, kind and metadata give true, while kind alone gives false.
    return getProperties().containsKey("apiVersion") && getProperties().containsKey("kind");
  }

  @Override
  public String toString() {
    // Leaves out oneOf and metatypeName.
    return "Definition{" +
           "properties=" + properties +
           ", requiredProperties=" + requiredProperties +
           ", groupVersionKinds=" + groupVersionKinds +
           '}';
  }
}
