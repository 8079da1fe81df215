/* Stand-in for the IDE host: where an element description is shown: the text of an element's node in the usage view. */
package com.intellij.usageView;

import com.intellij.psi.ElementDescriptionLocation;

public final class UsageViewNodeTextLocation extends ElementDescriptionLocation {
  public static final UsageViewNodeTextLocation INSTANCE = new UsageViewNodeTextLocation();

  private UsageViewNodeTextLocation() { }
}
