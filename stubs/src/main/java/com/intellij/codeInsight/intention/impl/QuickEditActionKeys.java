// Stand-in for the IDE host: user data keys of the quick edit action for injected fragments.
package com.intellij.codeInsight.intention.impl;

import com.intellij.openapi.util.Key;

public final class QuickEditActionKeys {
  public static final Key<Boolean> EDIT_ACTION_AVAILABLE = Key.create("EDIT_ACTION_AVAILABLE");

  private QuickEditActionKeys() { }
}
