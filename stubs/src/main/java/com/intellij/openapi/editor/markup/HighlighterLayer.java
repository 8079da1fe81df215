/* Stand-in for the IDE host: the usual layers of highlighters. */
package com.intellij.openapi.editor.markup;

public interface HighlighterLayer {
  int CARET_ROW = 1000;
  int SYNTAX = 3000;
  int ADDITIONAL_SYNTAX = 3333;
  int GUARDED_BLOCKS = 3500;
  int WEAK_WARNING = 3750;
  int WARNING = 4000;
  int ERROR = 5000;
  int SELECTION = 6000;
  int FIRST = 0;
  int LAST = 7000;
}
