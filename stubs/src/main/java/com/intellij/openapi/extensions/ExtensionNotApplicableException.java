/* Stand-in for the IDE host: thrown by an extension's constructor when it does not apply here; the host then skips it. */
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public final class ExtensionNotApplicableException extends RuntimeException {
  public static final ExtensionNotApplicableException INSTANCE = new ExtensionNotApplicableException();

  private ExtensionNotApplicableException() { super(null, null, false, false); }

  public static @NotNull ExtensionNotApplicableException create() { return INSTANCE; }
}
