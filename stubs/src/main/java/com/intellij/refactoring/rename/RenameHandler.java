/* Stand-in for the IDE host: a rename that a plug-in does its own way for some elements (registered in
   plugin.xml); the host asks each handler whether it takes the data context. */
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.refactoring.RefactoringActionHandler;
import org.jetbrains.annotations.NotNull;

public interface RenameHandler extends RefactoringActionHandler {
  ExtensionPointName<RenameHandler> EP_NAME = ExtensionPointName.create("com.intellij.renameHandler");

  boolean isAvailableOnDataContext(@NotNull DataContext dataContext);
}
