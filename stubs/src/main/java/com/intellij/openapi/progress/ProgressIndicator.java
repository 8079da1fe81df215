/* Stand-in for the IDE host: the progress of a piece of work, which can be cancelled. */
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.NotNull;

public interface ProgressIndicator {
  void start();
  void stop();
  boolean isRunning();
  void cancel();
  boolean isCanceled();
  void setText(String text);
  String getText();
  void setText2(String text);
  String getText2();
  double getFraction();
  void setFraction(double fraction);
  boolean isModal();
  @NotNull ModalityState getModalityState();
  void checkCanceled() throws ProcessCanceledException;
  boolean isShowing();
}
