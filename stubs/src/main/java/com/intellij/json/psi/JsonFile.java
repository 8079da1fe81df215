/* Stand-in for the IDE host: a JSON file. */
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public interface JsonFile extends JsonElement, PsiFile {
  @Nullable JsonValue getTopLevelValue();
}
