/* Stand-in for the IDE host: what a find usages search looks for and where. */
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;

public class FindUsagesOptions implements Cloneable {
  /**
   * Only the scope is held here; the IDE's options also carry flags such as isUsages.
   */
  public @NotNull SearchScope searchScope;

  public FindUsagesOptions(@NotNull Project project) {
    this(GlobalSearchScope.projectScope(project));
  }

  public FindUsagesOptions(@NotNull SearchScope searchScope) {
    this.searchScope = searchScope;
  }

  @Override
  public FindUsagesOptions clone() {
    try {
      return (FindUsagesOptions)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
}
