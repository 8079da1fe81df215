/* Stand-in for the IDE host: something that can be opened (an element in an editor, a node in a view). */
package com.intellij.pom;

public interface Navigatable {
  Navigatable[] EMPTY_NAVIGATABLE_ARRAY = new Navigatable[0];

  default void navigate(boolean requestFocus) { }
  default boolean canNavigate() { return false; }
  default boolean canNavigateToSource() { return false; }
}
