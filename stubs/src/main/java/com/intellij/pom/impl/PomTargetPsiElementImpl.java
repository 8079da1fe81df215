/* Stand-in for the IDE host: the PSI element of a PomTarget: its name, navigation, validity and equality are the
   target's; its icon comes from the PomIconProviders registered in plugin.xml (com.intellij.iconProvider). */
package com.intellij.pom.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.pom.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.PsiElementBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.host.HostApplication;

import javax.swing.Icon;

public class PomTargetPsiElementImpl extends PsiElementBase implements PomTargetPsiElement, PsiNamedElement {
  private final Project myProject;
  private final PomTarget myTarget;

  public PomTargetPsiElementImpl(@NotNull Project project, @NotNull PomTarget target) {
    myProject = project;
    myTarget = target;
  }

  @Override public @NotNull PomTarget getTarget() { return myTarget; }
  @Override public @NotNull Project getProject() { return myProject; }
  @Override public PsiManager getManager() { return PsiManager.getInstance(myProject); }
  @Override public @NotNull Language getLanguage() { return Language.ANY; }
  @Override public PsiElement getParent() { return null; }

  @Override public @Nullable String getName() { return myTarget instanceof PomNamedTarget ? ((PomNamedTarget)myTarget).getName() : null; }

  @Override public PsiElement setName(@NotNull String name) {
    if (myTarget instanceof PomRenameableTarget) ((PomRenameableTarget<?>)myTarget).setName(name);
    else throw unsupported();
    return this;
  }

  @Override public String getText() { return getName(); }
  @Override public boolean isValid() { return myTarget.isValid(); }
  @Override public boolean isWritable() { return myTarget instanceof PomRenameableTarget && ((PomRenameableTarget<?>)myTarget).isWritable(); }
  @Override public boolean isPhysical() { return true; }

  @Override public void navigate(boolean requestFocus) { myTarget.navigate(requestFocus); }
  @Override public boolean canNavigate() { return myTarget.canNavigate(); }
  @Override public boolean canNavigateToSource() { return myTarget.canNavigateToSource(); }

  @Override public @Nullable Icon getIcon(int flags) {
    // Icon providers are asked only when the application is HostApplication; under any other
    // Application this stub gives null, unlike the IDE, which always asks the registered icon
    // providers.
    if (ApplicationManager.getApplication() instanceof HostApplication) {
      for (Object provider : ((HostApplication)ApplicationManager.getApplication()).extensions("com.intellij.iconProvider")) {
        if (!(provider instanceof PomIconProvider)) continue;
        Icon icon = ((PomIconProvider)provider).getIcon(myTarget, flags);
        if (icon != null) return icon;
      }
    }
    return null;
  }

  @Override public boolean isEquivalentTo(PsiElement another) { return equals(another); }
  @Override public boolean equals(Object o) { return o instanceof PomTargetPsiElementImpl && ((PomTargetPsiElementImpl)o).myTarget.equals(myTarget); }
  @Override public int hashCode() { return myTarget.hashCode(); }
  @Override public String toString() { return "PomTargetPsiElement:" + myTarget; }
}
