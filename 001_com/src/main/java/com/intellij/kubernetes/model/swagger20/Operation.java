/*
 * Describes one HTTP operation: its tags, id, parameters and its responses keyed as in the JSON.
 */
package com.intellij.kubernetes.model.swagger20;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Operation {

  private String[] tags;
  private String operationId;
  private Parameter[] parameters;
  /**
   * Pre-created so getResponses stays non-null when the JSON lacks a responses key.
   */
  private final Map<String, Response> responses = new HashMap<>();

  public String[] getTags() {
    return tags;
  }

  public String getOperationId() {
    return operationId;
  }

  @Nullable
  public Parameter[] getParameters() {
    return parameters;
  }

  @NotNull
  public Map<String, Response> getResponses() {
    return responses;
  }
}
