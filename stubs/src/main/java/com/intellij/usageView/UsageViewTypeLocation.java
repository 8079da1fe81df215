/* Stand-in for the IDE host: where an element description is shown: the kind of an element ("label key"). */
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public final class UsageViewTypeLocation extends ElementDescriptionLocation {
  public static final UsageViewTypeLocation INSTANCE = new UsageViewTypeLocation();

  private UsageViewTypeLocation() { }
}
