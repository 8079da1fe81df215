/*
 * Title and version from the spec's info section; each is null when the JSON omits it.
 */
package com.intellij.kubernetes.model.swagger20;

import org.jetbrains.annotations.Nullable;

public class Info {

  private String title;
  private String version;

  @Nullable
  public String getTitle() {
    return title;
  }

  @Nullable
  public String getVersion() {
    return version;
  }
}
