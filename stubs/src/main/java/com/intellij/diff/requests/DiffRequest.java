/* Stand-in for the IDE host: what a diff window shows. */
package com.intellij.diff.requests;

import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.Nullable;

public abstract class DiffRequest extends UserDataHolderBase {
  public abstract @Nullable String getTitle();

  @Override
  public String toString() { return getClass().getSimpleName() + ": " + getTitle(); }
}
