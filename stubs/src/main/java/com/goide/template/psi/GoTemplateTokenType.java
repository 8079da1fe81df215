/* Stand-in for the IDE host: a token type of the Go template language. */
package com.goide.template.psi;

import com.goide.template.GoTemplateLanguage;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class GoTemplateTokenType extends IElementType {
  public GoTemplateTokenType(@NotNull String debugName) {
    super(debugName, GoTemplateLanguage.INSTANCE);
  }
}
