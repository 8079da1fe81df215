/* Stand-in for the IDE host: makes diff requests, e.g. between two files. */
package com.intellij.diff;

import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffRequestFactory {
  private static final DiffRequestFactory INSTANCE = new DiffRequestFactory();

  public static @NotNull DiffRequestFactory getInstance() { return INSTANCE; }

  public @NotNull ContentDiffRequest createFromFiles(@Nullable Project project, @NotNull VirtualFile file1, @NotNull VirtualFile file2) {
    DiffContentFactory factory = DiffContentFactory.getInstance();
    return new SimpleDiffRequest(getTitle(file1, file2), factory.create(project, file1), factory.create(project, file2),
                                 getContentTitle(file1), getContentTitle(file2));
  }

  public @NotNull String getContentTitle(@NotNull VirtualFile file) { return file.getPresentableUrl(); }

  public @NotNull String getTitle(@NotNull VirtualFile file) { return file.getName(); }

  public @NotNull String getTitle(@Nullable VirtualFile file1, @Nullable VirtualFile file2) {
    if (file1 == null || file2 == null) return file1 != null ? getTitle(file1) : file2 != null ? getTitle(file2) : "Diff";
    return file1.getName().equals(file2.getName()) ? file1.getName() : file1.getName() + " vs " + file2.getName();
  }
}
