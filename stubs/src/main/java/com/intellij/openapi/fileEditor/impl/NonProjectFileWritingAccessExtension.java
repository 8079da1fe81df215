/* Stand-in for the IDE host: lets files outside the project be written (registered in plugin.xml). */
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public interface NonProjectFileWritingAccessExtension {
  default boolean isWritable(@NotNull VirtualFile file) { return false; }

  default boolean isNotWritable(@NotNull VirtualFile file) { return false; }
}
