/* Stand-in for the IDE host: reads the text of a file in its charset, with line breaks made "\n". */
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class LoadTextUtil {
  private LoadTextUtil() { }

  public static @NotNull CharSequence loadText(@NotNull VirtualFile file) {
    try {
      return getTextByBinaryPresentation(file.contentsToByteArray(), file);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static @NotNull CharSequence getTextByBinaryPresentation(byte @NotNull [] bytes, @NotNull VirtualFile file) {
    String text = new String(bytes, file.getCharset());
    if (!text.isEmpty() && text.charAt(0) == '\uFEFF') text = text.substring(1);
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }
}
