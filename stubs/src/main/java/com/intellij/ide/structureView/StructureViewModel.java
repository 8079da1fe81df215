/* Stand-in for the IDE host: the model of a structure view: its root and the element at the caret. */
package com.intellij.ide.structureView;

import org.jetbrains.annotations.NotNull;

public interface StructureViewModel {
  @NotNull StructureViewTreeElement getRoot();

  default void dispose() { }
}
