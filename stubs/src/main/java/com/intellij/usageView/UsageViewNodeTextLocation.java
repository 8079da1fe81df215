/* Stand-in for the IDE host: where an element description is shown: the text of an element's node in the usage view. */
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiNamedElement;

public final class UsageViewNodeTextLocation extends ElementDescriptionLocation {
  public static final UsageViewNodeTextLocation INSTANCE = new UsageViewNodeTextLocation();

  private UsageViewNodeTextLocation() { }

  @Override
  public ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> element instanceof PsiNamedElement named && named.getName() != null ? named.getName() : element.getText();
  }
}
