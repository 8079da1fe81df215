/* Stand-in for the IDE host: applies ModCommands: every PSI update runs in one write command, the documents are
   committed, and the changed files are written. */
package com.intellij.modcommand;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.psi.PsiDocumentManager;
import org.jetbrains.annotations.NotNull;

public class ModCommandExecutor {
  private static final ModCommandExecutor INSTANCE = new ModCommandExecutor();

  public static @NotNull ModCommandExecutor getInstance() { return INSTANCE; }

  public void executeInBatch(@NotNull ActionContext context, @NotNull ModCommand command) {
    if (command.isEmpty()) return;
    WriteCommandAction.runWriteCommandAction(context.project(), () -> {
      for (ModCommand part : command.unpack()) {
        if (part instanceof ModCommand.ModPsiUpdate<?> update) update.apply();
      }
    });
    PsiDocumentManager.getInstance(context.project()).commitAllDocuments();
    FileDocumentManager.getInstance().saveAllDocuments();
  }
}
