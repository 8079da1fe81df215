/* Stand-in for the IDE host: the names of the host product. */
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();
  public static @NotNull ApplicationNamesInfo getInstance() { return INSTANCE; }
  public @NotNull String getProductName() { return "Stand-in Host"; }
  public @NotNull String getFullProductName() { return "Stand-in Host"; }
  public @NotNull String getFullProductNameWithEdition() { return "Stand-in Host"; }
  public @NotNull String getEditionName() { return ""; }
  public @NotNull String getLowercaseProductName() { return "stand-in host"; }
}
