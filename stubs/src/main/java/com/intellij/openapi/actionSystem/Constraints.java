/* Stand-in for the IDE host: where an action is added in a group. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Constraints {
  public static final Constraints FIRST = new Constraints(Anchor.FIRST, null);
  public static final Constraints LAST = new Constraints(Anchor.LAST, null);

  public final Anchor myAnchor;
  public final String myRelativeToActionId;

  public Constraints(@NotNull Anchor anchor, @Nullable String relativeToActionId) {
    myAnchor = anchor;
    myRelativeToActionId = relativeToActionId;
  }
}
