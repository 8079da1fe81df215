/* Stand-in for the IDE host: a property of a JSON object: a name and a value. */
package com.intellij.json.psi;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonProperty extends JsonElement, PsiNamedElement {
  @Override @NotNull String getName();
  @NotNull JsonValue getNameElement();
  @Nullable JsonValue getValue();
}
