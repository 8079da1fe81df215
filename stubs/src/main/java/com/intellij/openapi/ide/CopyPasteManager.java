/* Stand-in for the IDE host: the clipboard. It keeps its own contents (the machine may have no display). */
package com.intellij.openapi.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private volatile Transferable contents;

  public static @NotNull CopyPasteManager getInstance() { return INSTANCE; }

  /**
   * Only the latest contents are kept, with no history and no content-changed listeners told,
   * unlike the IDE's manager, which notifies them.
   */
  public void setContents(@NotNull Transferable content) { contents = content; }

  public @Nullable Transferable getContents() { return contents; }

  @SuppressWarnings("unchecked")
  public <T> @Nullable T getContents(@NotNull DataFlavor flavor) {
    Transferable current = contents;
    if (current == null || !current.isDataFlavorSupported(flavor)) return null;
    try {
      return (T)current.getTransferData(flavor);
    }
    catch (Exception e) {
      return null;
    }
  }
}
