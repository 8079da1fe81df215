/* Stand-in for the IDE host: the extended face of the FileTypeManager. */
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileTypeManager;
import org.jetbrains.annotations.NotNull;

public abstract class FileTypeManagerEx extends FileTypeManager {
  public static @NotNull FileTypeManagerEx getInstanceEx() { return (FileTypeManagerEx)FileTypeManager.getInstance(); }
  public static @NotNull FileTypeManagerEx getInstance() { return getInstanceEx(); }
}
