/* Stand-in for the IDE host: the content type of a template's data-language file: the data language sees the
   text outside the template's directives (tokens of [templateElementType]); the directives become leaves of
   [outerElementType]. */
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class TemplateDataElementType extends IElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(@NotNull String debugName, @NotNull Language language, @NotNull IElementType templateElementType, @NotNull IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  public @NotNull IElementType getOuterElementType() { return myOuterElementType; }
}
