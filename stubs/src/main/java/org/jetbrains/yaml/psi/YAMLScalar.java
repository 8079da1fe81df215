/* Stand-in for the IDE host: a YAML scalar: plain, quoted, or a block ("|" or ">"); other languages can be injected into it. */
package org.jetbrains.yaml.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface YAMLScalar extends YAMLValue, PsiLanguageInjectionHost {
  /** The value of the scalar, with quotes, escapes and line folding resolved. */
  @NotNull String getTextValue();
  /** The ranges of the scalar's content, relative to the scalar. */
  @NotNull List<TextRange> getContentRanges();
}
