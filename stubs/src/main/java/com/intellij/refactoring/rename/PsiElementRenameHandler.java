/* Stand-in for the IDE host: the default rename; its data key carries a new name given without a dialog. */
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataKey;

public class PsiElementRenameHandler {
  public static final DataKey<String> DEFAULT_NAME = DataKey.create("DEFAULT_NAME");
}
