/* Stand-in for the IDE host: reads text from the system clipboard (none in a headless run). */
package com.intellij.openapi.application.ex;

import org.jetbrains.annotations.Nullable;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

public final class ClipboardUtil {
  private ClipboardUtil() { }

  public static @Nullable String getTextInClipboard() {
    if (GraphicsEnvironment.isHeadless()) return null;
    try {
      return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
    catch (Exception e) {
      return null;
    }
  }
}
