/* Stand-in for the IDE host: the view settings of an editor; they keep their values. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.project.Project;

public class EditorSettingsImpl implements EditorSettings {
  private boolean lineNumbersShown = true, foldingOutlineShown = true, useSoftWraps, lineMarkerAreaShown = true, caretRowShown = true,
    rightMarginShown = true, whitespacesShown, indentGuidesShown = true, virtualSpace, blinkCaret = true, animatedScrolling = true,
    autoCodeFoldingEnabled = true, gutterIconsShown = true;
  private int additionalLinesCount = 5, additionalColumnsCount = 3, tabSize = 4;

  @Override public boolean isLineNumbersShown() { return lineNumbersShown; }
  @Override public void setLineNumbersShown(boolean value) { lineNumbersShown = value; }
  @Override public boolean isFoldingOutlineShown() { return foldingOutlineShown; }
  @Override public void setFoldingOutlineShown(boolean value) { foldingOutlineShown = value; }
  @Override public boolean isUseSoftWraps() { return useSoftWraps; }
  @Override public void setUseSoftWraps(boolean value) { useSoftWraps = value; }
  @Override public boolean isLineMarkerAreaShown() { return lineMarkerAreaShown; }
  @Override public void setLineMarkerAreaShown(boolean value) { lineMarkerAreaShown = value; }
  @Override public int getAdditionalLinesCount() { return additionalLinesCount; }
  @Override public void setAdditionalLinesCount(int count) { additionalLinesCount = count; }
  @Override public int getAdditionalColumnsCount() { return additionalColumnsCount; }
  @Override public void setAdditionalColumnsCount(int count) { additionalColumnsCount = count; }
  @Override public boolean isCaretRowShown() { return caretRowShown; }
  @Override public void setCaretRowShown(boolean value) { caretRowShown = value; }
  @Override public boolean isRightMarginShown() { return rightMarginShown; }
  @Override public void setRightMarginShown(boolean value) { rightMarginShown = value; }
  @Override public boolean isWhitespacesShown() { return whitespacesShown; }
  @Override public void setWhitespacesShown(boolean value) { whitespacesShown = value; }
  @Override public boolean isIndentGuidesShown() { return indentGuidesShown; }
  @Override public void setIndentGuidesShown(boolean value) { indentGuidesShown = value; }
  @Override public boolean isVirtualSpace() { return virtualSpace; }
  @Override public void setVirtualSpace(boolean value) { virtualSpace = value; }
  @Override public boolean isBlinkCaret() { return blinkCaret; }
  @Override public void setBlinkCaret(boolean value) { blinkCaret = value; }
  @Override public int getTabSize(Project project) { return tabSize; }
  @Override public void setTabSize(int tabSize) { this.tabSize = tabSize; }
  @Override public boolean isAnimatedScrolling() { return animatedScrolling; }
  @Override public void setAnimatedScrolling(boolean value) { animatedScrolling = value; }
  @Override public boolean isAutoCodeFoldingEnabled() { return autoCodeFoldingEnabled; }
  @Override public void setAutoCodeFoldingEnabled(boolean value) { autoCodeFoldingEnabled = value; }
  @Override public boolean isGutterIconsShown() { return gutterIconsShown; }
  @Override public void setGutterIconsShown(boolean value) { gutterIconsShown = value; }
}
