/* Stand-in for the IDE host: tells the type of a file by its name, extension or content. */
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.impl.FileTypeManagerImpl;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileTypeManager {
  public static @NotNull FileTypeManager getInstance() { return FileTypeManagerImpl.getInstanceImpl(); }

  public abstract @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file);
  public abstract @NotNull FileType getFileTypeByFileName(@NotNull String fileName);
  public abstract @NotNull FileType getFileTypeByExtension(@NotNull String extension);
  public abstract @Nullable LanguageFileType findFileTypeByLanguage(@NotNull Language language);
  public abstract FileType @NotNull [] getRegisteredFileTypes();
  public abstract boolean isFileIgnored(@NotNull VirtualFile file);

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) { return getFileTypeByFile(file) == type; }
}
