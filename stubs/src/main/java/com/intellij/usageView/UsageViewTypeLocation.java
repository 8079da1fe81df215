/* Stand-in for the IDE host: where an element description is shown: the kind of an element ("label key"). */
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;

public final class UsageViewTypeLocation extends ElementDescriptionLocation {
  public static final UsageViewTypeLocation INSTANCE = new UsageViewTypeLocation();

  private UsageViewTypeLocation() { }

  @Override
  public ElementDescriptionProvider getDefaultProvider() {
    return (element, location) -> element.getClass().getSimpleName().replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
  }
}
