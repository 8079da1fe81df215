/* Stand-in for the IDE host: the type of a YAML element (a composite node). */
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class YAMLElementType extends IElementType {
  public YAMLElementType(@NotNull String debugName) { super(debugName, YAMLLanguage.INSTANCE); }
}
