/* Stand-in for the IDE host: the contents (tabs) of a tool window or panel, one of them selected. */
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;

public interface ContentManager extends Disposable {
  boolean canCloseContents();

  @NotNull JComponent getComponent();

  void addContent(@NotNull Content content);

  void addContent(@NotNull Content content, int order);

  boolean removeContent(@NotNull Content content, boolean dispose);

  void setSelectedContent(@NotNull Content content);

  void setSelectedContent(@NotNull Content content, boolean requestFocus);

  void setSelectedContent(@NotNull Content content, boolean requestFocus, boolean forcedFocus);

  @Nullable Content getSelectedContent();

  Content @NotNull [] getSelectedContents();

  void removeAllContents(boolean dispose);

  Content @NotNull [] getContents();

  default @NotNull List<Content> getContentsRecursively() { return List.of(getContents()); }

  @Nullable Content getContent(int index);

  @Nullable Content getContent(@NotNull JComponent component);

  int getIndexOfContent(@NotNull Content content);

  boolean isSelected(@NotNull Content content);

  @NotNull ContentFactory getFactory();

  boolean isDisposed();
}
