/* Stand-in for the IDE host: maps the text of a host element to the text of the language injected into it. */
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  protected final T myHost;

  protected LiteralTextEscaper(@NotNull T host) { myHost = host; }

  /** Appends the injected text of [rangeInsideHost] to [outChars]; false when the text cannot be decoded. */
  public abstract boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars);

  /** An escaper for hosts whose text is the injected text as it is. */
  public static <T extends PsiLanguageInjectionHost> @NotNull LiteralTextEscaper<T> createSimple(@NotNull T host, boolean oneLine) {
    return new LiteralTextEscaper<>(host) {
      @Override public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
        outChars.append(rangeInsideHost.substring(myHost.getText()));
        return true;
      }

    };
  }
}
