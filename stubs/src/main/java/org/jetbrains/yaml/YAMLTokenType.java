/* Stand-in for the IDE host: the type of a YAML token. */
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class YAMLTokenType extends IElementType {
  public YAMLTokenType(@NotNull String debugName) { super(debugName, YAMLLanguage.INSTANCE); }
}
