/* Stand-in for the IDE host: a node of a file's structure: the value it stands for, how it is shown, its
   children, and navigation to it. */
package com.intellij.ide.structureView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

public interface StructureViewTreeElement extends Navigatable {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];

  Object getValue();

  @NotNull ItemPresentation getPresentation();

  StructureViewTreeElement @NotNull [] getChildren();
}
