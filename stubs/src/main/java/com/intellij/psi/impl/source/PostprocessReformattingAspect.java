/* Stand-in for the IDE host: the formatting done after PSI changes; there is none here, so code that runs with
   it disabled simply runs. */
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;

public class PostprocessReformattingAspect {
  private final Project myProject;

  protected PostprocessReformattingAspect(@NotNull Project project) { myProject = project; }

  public static @NotNull PostprocessReformattingAspect getInstance(@NotNull Project project) { return new PostprocessReformattingAspect(project); }

  public void disablePostprocessFormattingInside(@NotNull Runnable runnable) { runnable.run(); }
  public <T> T disablePostprocessFormattingInside(@NotNull Computable<T> computable) { return computable.compute(); }
}
