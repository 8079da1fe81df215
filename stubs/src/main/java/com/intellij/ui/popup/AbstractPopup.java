/* Stand-in for the IDE host: a popup around a component. It is never put on the screen: showing it marks it visible and
   tells the listeners; it stays so until it is cancelled or closed with OK, which tells the listeners and disposes it. */
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbstractPopup implements JBPopup {
  private static final List<JBPopup> VISIBLE = new CopyOnWriteArrayList<>();

  private JComponent content;
  private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();
  private boolean visible;
  private boolean disposed;
  private Dimension size;
  private Point location;
  private DataProvider dataProvider;
  private String caption;
  private Computable<Boolean> cancelCallback;
  private RelativePoint shownAt;

  public AbstractPopup(@Nullable JComponent content) { this.content = content; }

  /** The popups shown and not yet closed. */
  public static @NotNull List<JBPopup> getVisiblePopups() { return List.copyOf(VISIBLE); }

  protected void setContent(@NotNull JComponent content) { this.content = content; }

  @Override
  public @NotNull JComponent getContent() {
    if (content == null) content = new JPanel();
    return content;
  }

  public @Nullable String getCaption() { return caption; }

  @Override
  public void setCaption(@NotNull String title) { caption = title; }

  public void setCancelCallback(@Nullable Computable<Boolean> cancelCallback) { this.cancelCallback = cancelCallback; }

  public @Nullable DataProvider getDataProvider() { return dataProvider; }

  @Override public void show(@NotNull RelativePoint point) { doShow(point); }
  @Override public void show(@NotNull Component owner) { doShow(new RelativePoint(owner, new Point(0, 0))); }
  @Override public void showUnderneathOf(@NotNull Component component) { doShow(RelativePoint.getSouthWestOf(component)); }
  @Override public void showInFocusCenter() { doShow(null); }
  @Override public void showInScreenCoordinates(@NotNull Component owner, @NotNull Point point) { doShow(new RelativePoint(point)); }

  private void doShow(@Nullable RelativePoint point) {
    if (disposed || visible) return;
    shownAt = point;
    if (point != null && location == null) location = point.getScreenPoint();
    visible = true;
    VISIBLE.add(this);
    LightweightWindowEvent event = new LightweightWindowEvent(this);
    for (JBPopupListener listener : listeners) listener.beforeShown(event);
    afterShow();
  }

  /** Called once the popup is shown; list popups choose their value here. */
  protected void afterShow() { }

  @Override public boolean isVisible() { return visible; }

  @Override public boolean isDisposed() { return disposed; }

  @Override public void cancel() { cancel(null); }

  @Override public void cancel(@Nullable InputEvent e) {
    if (cancelCallback != null && !Boolean.TRUE.equals(cancelCallback.compute())) return;
    close(false);
  }

  @Override public void closeOk(@Nullable InputEvent e) { close(true); }

  protected void close(boolean ok) {
    if (disposed) return;
    boolean wasVisible = visible;
    visible = false;
    VISIBLE.remove(this);
    if (wasVisible) {
      LightweightWindowEvent event = new LightweightWindowEvent(this, ok);
      for (JBPopupListener listener : listeners) listener.onClosed(event);
    }
    Disposer.dispose(this);
  }

  @Override public boolean canClose() { return true; }

  @Override public void setSize(@NotNull Dimension size) { this.size = new Dimension(size); }

  @Override public @Nullable Dimension getSize() { return size != null ? new Dimension(size) : content != null ? content.getPreferredSize() : null; }

  @Override public void setLocation(@NotNull Point screenPoint) { location = new Point(screenPoint); }

  @Override public @Nullable Point getLocationOnScreen() { return location == null ? null : new Point(location); }

  /**
   * The flag is ignored in this stub, so no popup ever takes focus, whereas the platform popup
   * asks for focus when it is shown with the flag set.
   */
  @Override public void setRequestFocus(boolean requestFocus) { }

  @Override public void setDataProvider(@NotNull DataProvider dataProvider) { this.dataProvider = dataProvider; }

  @Override public void addListener(@NotNull JBPopupListener listener) { listeners.add(listener); }

  @Override public void pack(boolean width, boolean height) { size = null; }

  @Override
  public void dispose() {
    if (disposed) return;
    disposed = true;
    visible = false;
    VISIBLE.remove(this);
  }
}
