/* Stand-in for the IDE host: one side of a diff. */
package com.intellij.diff.contents;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.Nullable;

public interface DiffContent extends UserDataHolder {
  @Nullable FileType getContentType();
}
