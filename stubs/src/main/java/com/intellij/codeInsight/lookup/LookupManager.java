/* Stand-in for the IDE host: the lookup that is shown in a project's editor, if any. */
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.lookup.impl.LookupImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

public class LookupManager {
  private static final Map<Project, LookupManager> INSTANCES = new WeakHashMap<>();

  private volatile LookupImpl myActiveLookup;

  public static @NotNull LookupManager getInstance(@NotNull Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, p -> new LookupManager());
    }
  }

  public static void hideActiveLookup(@NotNull Project project) {
    LookupManager manager = getInstance(project);
    LookupImpl lookup = manager.myActiveLookup;
    if (lookup != null) {
      lookup.hide();
      manager.myActiveLookup = null;
    }
  }

  /** Makes [lookup] the shown one (done by the completion handler). */
  public void setActiveLookup(@Nullable LookupImpl lookup) { myActiveLookup = lookup; }
}
