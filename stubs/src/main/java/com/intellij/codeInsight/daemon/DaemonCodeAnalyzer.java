/* Stand-in for the IDE host: the background highlighting of a project. There is no background pass here:
   restart() tells the listeners (a runner that shows a file runs its passes again) and counts restarts. */
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DaemonCodeAnalyzer {
  private static final Map<Project, DaemonCodeAnalyzer> INSTANCES = new WeakHashMap<>();

  private final Project myProject;
  private final List<Consumer<PsiFile>> myListeners = new CopyOnWriteArrayList<>();

  protected DaemonCodeAnalyzer(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull DaemonCodeAnalyzer getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, DaemonCodeAnalyzer::new);
    }
  }

  public @NotNull Project getProject() { return myProject; }

  /** Highlights every open file again. */
  public void restart() { fire(null); }

  /** Highlights [file] again. */
  public void restart(@NotNull PsiFile file) { fire(file); }

  public void restart(@NotNull Object reason) { fire(null); }

  private void fire(@Nullable PsiFile file) {
    for (Consumer<PsiFile> listener : myListeners) listener.accept(file);
  }
}
