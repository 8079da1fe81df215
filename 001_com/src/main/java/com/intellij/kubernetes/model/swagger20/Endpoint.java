/*
 * Holds the get, post and put operations of one API path; Gson fills them, and any method absent
 * from the JSON stays null.
 */
package com.intellij.kubernetes.model.swagger20;

import org.jetbrains.annotations.Nullable;

public class Endpoint {

  private Operation get;
  private Operation post;
  private Operation put;

  @Nullable
  public Operation getGet() {
    return get;
  }

  @Nullable
  public Operation getPost() {
    return post;
  }

  @Nullable
  public Operation getPut() {
    return put;
  }
}
