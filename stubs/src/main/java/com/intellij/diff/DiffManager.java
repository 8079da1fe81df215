/* Stand-in for the IDE host: shows diffs. No window opens: a shown request is recorded (getShownRequests)
   and printed. */
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class DiffManager {
  public static @NotNull DiffManager getInstance() { return DiffManagerEx.getInstance(); }

  public abstract void showDiff(@Nullable Project project, @NotNull DiffRequest request);

  public abstract void showDiff(@Nullable Project project, @NotNull DiffRequest request, @NotNull DiffDialogHints hints);

  /** The requests shown so far, oldest first. */
  public abstract @NotNull List<DiffRequest> getShownRequests();
}
