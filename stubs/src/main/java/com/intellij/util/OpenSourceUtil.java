/* Stand-in for the IDE host: opens what can be navigated to (a file in an editor, ...). */
package com.intellij.util;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public final class OpenSourceUtil {
  private OpenSourceUtil() { }

  public static void navigate(boolean requestFocus, boolean tryNotToScroll, Navigatable @NotNull ... navigatables) {
    for (Navigatable navigatable : navigatables) {
      if (navigatable != null && navigatable.canNavigate()) navigatable.navigate(requestFocus);
    }
  }

  public static void navigate(Navigatable @NotNull ... navigatables) { navigate(true, false, navigatables); }
}
