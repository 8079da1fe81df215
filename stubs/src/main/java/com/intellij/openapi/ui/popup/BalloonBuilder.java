/* Stand-in for the IDE host: builds a balloon; the builder keeps what it is told. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;

public interface BalloonBuilder {
  @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime);

  @NotNull BalloonBuilder setFillColor(@NotNull Color color);

  @NotNull BalloonBuilder setBorderColor(@NotNull Color color);

  @NotNull BalloonBuilder setHideOnClickOutside(boolean hide);

  @NotNull BalloonBuilder setHideOnKeyOutside(boolean hide);

  @NotNull BalloonBuilder setHideOnAction(boolean hide);

  @NotNull BalloonBuilder setHideOnFrameResize(boolean hide);

  @NotNull BalloonBuilder setShowCallout(boolean show);

  @NotNull BalloonBuilder setAnimationCycle(int time);

  @NotNull BalloonBuilder setCloseButtonEnabled(boolean enabled);

  @NotNull BalloonBuilder setTitle(@Nullable String title);

  @NotNull BalloonBuilder setDisposable(@NotNull Disposable anchor);

  @NotNull BalloonBuilder setRequestFocus(boolean requestFocus);

  @NotNull Balloon createBalloon();
}
