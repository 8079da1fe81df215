/* Stand-in for the IDE host: the view settings of an editor. */
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isLineNumbersShown();

  void setLineNumbersShown(boolean value);

  boolean isFoldingOutlineShown();

  void setFoldingOutlineShown(boolean value);

  boolean isUseSoftWraps();

  void setUseSoftWraps(boolean value);

  boolean isLineMarkerAreaShown();

  void setLineMarkerAreaShown(boolean value);

  int getAdditionalLinesCount();

  void setAdditionalLinesCount(int count);

  int getAdditionalColumnsCount();

  void setAdditionalColumnsCount(int count);

  boolean isCaretRowShown();

  void setCaretRowShown(boolean value);

  boolean isRightMarginShown();

  void setRightMarginShown(boolean value);

  boolean isWhitespacesShown();

  void setWhitespacesShown(boolean value);

  boolean isIndentGuidesShown();

  void setIndentGuidesShown(boolean value);

  boolean isVirtualSpace();

  void setVirtualSpace(boolean value);

  boolean isBlinkCaret();

  void setBlinkCaret(boolean value);

  int getTabSize(com.intellij.openapi.project.Project project);

  void setTabSize(int tabSize);

  boolean isAnimatedScrolling();

  void setAnimatedScrolling(boolean value);

  boolean isAutoCodeFoldingEnabled();

  void setAutoCodeFoldingEnabled(boolean value);

  boolean isGutterIconsShown();

  void setGutterIconsShown(boolean value);
}
