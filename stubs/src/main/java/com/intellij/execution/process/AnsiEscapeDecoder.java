/* Stand-in for the IDE host: splits text with ANSI escape sequences into plain chunks. Colours are not
   kept: each chunk comes with the output type it was printed with. */
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public class AnsiEscapeDecoder {
  private static final Pattern ESCAPE = Pattern.compile("\u001B(?:\\[[0-?]*[ -/]*[@-~]|\\][^\u0007\u001B]*(?:\u0007|\u001B\\\\)|[@-Z\\\\-_])");

  public interface ColoredTextAcceptor {
    void coloredTextAvailable(@NotNull String text, @NotNull Key attributes);
  }

  public void escapeText(@NotNull String text, @NotNull Key outputType, @NotNull ColoredTextAcceptor textAcceptor) {
    String plain = ESCAPE.matcher(text).replaceAll("");
    if (!plain.isEmpty()) textAcceptor.coloredTextAvailable(plain, outputType);
  }
}
