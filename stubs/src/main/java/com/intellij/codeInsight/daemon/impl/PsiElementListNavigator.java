/* Stand-in for the IDE host: lets the user choose one of several targets to go to. No chooser is shown: the
   first target is chosen, the way a dialog here answers OK. */
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.NavigatablePsiElement;
import org.jetbrains.annotations.Nullable;

import javax.swing.ListCellRenderer;
import java.awt.event.MouseEvent;

public final class PsiElementListNavigator {
  private PsiElementListNavigator() { }

  public static <T extends NavigatablePsiElement> void openTargets(@Nullable MouseEvent e, T[] targets, String title,
                                                                  @Nullable String findUsagesTitle,
                                                                  ListCellRenderer<? super T> listRenderer) {
    if (targets.length > 0 && targets[0].canNavigate()) {
      targets[0].navigate(true);
    }
  }
}
