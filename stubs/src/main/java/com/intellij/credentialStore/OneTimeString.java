/* Stand-in for the IDE host: a secret value, such as a password. */
package com.intellij.credentialStore;

import org.jetbrains.annotations.NotNull;

public final class OneTimeString {
  private final String myValue;

  public OneTimeString(@NotNull String value) { myValue = value; }

  @Override
  public @NotNull String toString() { return myValue; }
}
