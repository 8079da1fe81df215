/* Stand-in for the IDE host: an empty side of a diff. */
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.Nullable;

public class EmptyContent extends UserDataHolderBase implements DiffContent {
  @Override
  public @Nullable FileType getContentType() { return null; }

  @Override
  public String toString() { return "(empty)"; }
}
