/* Stand-in for the IDE host: builds a balloon; the builder keeps what it is told. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;

public interface BalloonBuilder {
  @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime);

  @NotNull BalloonBuilder setFillColor(@NotNull Color color);

  @NotNull BalloonBuilder setTitle(@Nullable String title);

  @NotNull BalloonBuilder setDisposable(@NotNull Disposable anchor);

  @NotNull BalloonBuilder setRequestFocus(boolean requestFocus);

  @NotNull Balloon createBalloon();
}
