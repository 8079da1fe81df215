/* Stand-in for the IDE host: where an element description is shown: the short name of an element. */
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiNamedElement;

public final class UsageViewShortNameLocation extends ElementDescriptionLocation {
  public static final UsageViewShortNameLocation INSTANCE = new UsageViewShortNameLocation();

  private UsageViewShortNameLocation() { }

  @Override
  public ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> element instanceof PsiNamedElement named && named.getName() != null ? named.getName() : element.getText();
  }
}
