/* Stand-in for the IDE host: a balloon. It is not put on the screen: showing it marks it shown; it is hidden by hide(),
   or when its fade-out time passes. */
package com.intellij.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BalloonImpl implements Balloon {
  private final JComponent content;
  private final long fadeoutTime;
  private final String title;
  private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();
  private final AbstractPopup asPopup;
  private boolean shown;
  private boolean disposed;
  private RelativePoint target;
  private Position position;

  public BalloonImpl(@NotNull JComponent content, long fadeoutTime, @Nullable String title) {
    this.content = content;
    this.fadeoutTime = fadeoutTime;
    this.title = title;
    this.asPopup = new AbstractPopup(content);
  }

  public @NotNull JComponent getContent() { return content; }

  public @Nullable String getTitle() { return title; }

  public @Nullable RelativePoint getTarget() { return target; }

  public @Nullable Position getPosition() { return position; }

  public boolean isShown() { return shown; }

  @Override
  public void show(@NotNull RelativePoint target, @NotNull Position preferredPosition) {
    if (disposed || shown) return;
    this.target = target;
    this.position = preferredPosition;
    shown = true;
    for (JBPopupListener listener : listeners) listener.beforeShown(new LightweightWindowEvent(asPopup));
    if (fadeoutTime > 0) {
      Timer timer = new Timer((int)Math.min(Integer.MAX_VALUE, fadeoutTime), e -> hide());
      timer.setRepeats(false);
      timer.start();
    }
  }

  @Override
  public void hide() { hide(false); }

  @Override
  public void hide(boolean ok) {
    if (disposed) return;
    boolean wasShown = shown;
    shown = false;
    if (wasShown) for (JBPopupListener listener : listeners) listener.onClosed(new LightweightWindowEvent(asPopup, ok));
    Disposer.dispose(this);
  }

  @Override
  public boolean isDisposed() { return disposed; }

  @Override
  public void addListener(@NotNull JBPopupListener listener) { listeners.add(listener); }

  @Override
  public void dispose() {
    disposed = true;
    shown = false;
  }

  public static class Builder implements BalloonBuilder {
    private final JComponent content;
    private long fadeoutTime;
    private String title;
    private Disposable anchor;

    public Builder(@NotNull JComponent content) { this.content = content; }

    @Override public @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime) { this.fadeoutTime = fadeoutTime; return this; }
    /**
     * This stub applies the fill colour as the content's background, whereas the platform balloon
     * paints its own shape with it.
     */
    @Override public @NotNull BalloonBuilder setFillColor(@NotNull Color color) { content.setBackground(color); return this; }
    @Override public @NotNull BalloonBuilder setTitle(@Nullable String title) { this.title = title; return this; }
    @Override public @NotNull BalloonBuilder setDisposable(@NotNull Disposable anchor) { this.anchor = anchor; return this; }
    /**
     * The flag is ignored in this stub, whereas the platform builder lets the balloon take focus
     * when it is shown.
     */
    @Override public @NotNull BalloonBuilder setRequestFocus(boolean requestFocus) { return this; }

    @Override
    public @NotNull Balloon createBalloon() {
      BalloonImpl balloon = new BalloonImpl(content, fadeoutTime, title);
      if (anchor != null) Disposer.register(anchor, balloon);
      return balloon;
    }
  }
}
