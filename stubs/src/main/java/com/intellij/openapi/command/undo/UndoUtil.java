/* Stand-in for the IDE host: undo switches for documents; there is no undo here, so they only mark the document. */
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public final class UndoUtil {
  private static final Key<Boolean> DONT_RECORD_UNDO = Key.create("DONT_RECORD_UNDO");
  private UndoUtil() { }
  public static void disableUndoFor(@NotNull Document document) { document.putUserData(DONT_RECORD_UNDO, Boolean.TRUE); }
}
