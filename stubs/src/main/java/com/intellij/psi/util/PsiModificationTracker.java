/* Stand-in for the IDE host: counts the PSI changes of a project; tells TOPIC subscribers of each change. */
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiManager;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface PsiModificationTracker {
  /** A dependency of cached values that changes with any PSI change. */
  Key<?> MODIFICATION_COUNT = Key.create("MODIFICATION_COUNT");

  Topic<Listener> TOPIC = new Topic<>("modification tracker", Listener.class, Topic.BroadcastDirection.TO_PARENT);

  long getModificationCount();

  /** Changes to the PSI of files in [language] only. */
  @NotNull ModificationTracker forLanguage(@NotNull Language language);

  static @NotNull PsiModificationTracker getInstance(@NotNull Project project) { return PsiManager.getInstance(project).getModificationTracker(); }

  interface Listener {
    void modificationCountChanged();
  }
}
