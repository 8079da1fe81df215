/* Stand-in for the IDE host: a text editor on a document. */
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Point;

public interface Editor extends UserDataHolder {
  @NotNull Document getDocument();

  default @Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile() { return null; }

  @NotNull JComponent getComponent();

  @NotNull JComponent getContentComponent();

  @Nullable Project getProject();

  @NotNull CaretModel getCaretModel();

  @NotNull ScrollingModel getScrollingModel();

  @NotNull EditorSettings getSettings();

  boolean isViewer();

  boolean isDisposed();

  @NotNull LogicalPosition offsetToLogicalPosition(int offset);

  int logicalPositionToOffset(@NotNull LogicalPosition pos);

  @NotNull Point logicalPositionToXY(@NotNull LogicalPosition pos);

  @NotNull Point visualPositionToXY(@NotNull VisualPosition visible);

  int getLineHeight();

  /**
   * Here every editor uses the global scheme unless an implementation overrides this; in IntelliJ
   * each editor has its own scheme, based on the global one.
   */
  default @NotNull com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() {
    return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme();
  }
}
