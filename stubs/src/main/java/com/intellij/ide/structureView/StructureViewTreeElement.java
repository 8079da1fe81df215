/* Stand-in for the IDE host: a node of a file's structure: the value it stands for, its children, and
   navigation to it. Its presentation (getPresentation) waits for the UI's ItemPresentation. */
package com.intellij.ide.structureView;

public interface StructureViewTreeElement {
  StructureViewTreeElement[] EMPTY_ARRAY = new StructureViewTreeElement[0];

  Object getValue();

  StructureViewTreeElement[] getChildren();

  default void navigate(boolean requestFocus) { }

  default boolean canNavigate() { return false; }

  default boolean canNavigateToSource() { return false; }
}
