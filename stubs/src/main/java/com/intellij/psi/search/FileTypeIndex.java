/* Stand-in for the IDE host: finds the files of a scope by file type (a walk of the scope's files instead of an
   index). */
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FileTypeIndex {
  private FileTypeIndex() { }

  public static @NotNull Collection<VirtualFile> getFiles(@NotNull FileType fileType, @NotNull GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    processFiles(fileType, file -> { result.add(file); return true; }, scope);
    return result;
  }

  public static boolean processFiles(@NotNull FileType fileType, @NotNull Processor<? super VirtualFile> processor, @NotNull GlobalSearchScope scope) {
    FileTypeManager manager = FileTypeManager.getInstance();
    return ProjectFileWalker.processFiles(null, scope, file -> !manager.isFileOfType(file, fileType) || processor.process(file));
  }
}
