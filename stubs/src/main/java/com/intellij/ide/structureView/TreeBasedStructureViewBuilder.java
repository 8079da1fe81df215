/* Stand-in for the IDE host: a structure view builder that shows the tree of a model. */
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract @NotNull StructureViewModel createStructureViewModel(@Nullable Editor editor);
}
