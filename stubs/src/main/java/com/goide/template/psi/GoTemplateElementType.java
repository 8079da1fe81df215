/* Stand-in for the IDE host: an element type of the Go template language. */
package com.goide.template.psi;

import com.goide.template.GoTemplateLanguage;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class GoTemplateElementType extends IElementType {
  public GoTemplateElementType(@NotNull String debugName) {
    super(debugName, GoTemplateLanguage.INSTANCE);
  }
}
