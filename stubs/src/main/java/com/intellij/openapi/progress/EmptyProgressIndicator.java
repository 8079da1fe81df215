/* Stand-in for the IDE host: a progress indicator that keeps its state and shows nothing. */
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;
import org.jetbrains.annotations.NotNull;

public class EmptyProgressIndicator implements ProgressIndicator {
  private final ModalityState modalityState;
  private volatile boolean running;
  private volatile boolean canceled;
  private volatile String text;
  private volatile String text2;
  private volatile double fraction;

  public EmptyProgressIndicator() { this(ModalityState.defaultModalityState()); }
  public EmptyProgressIndicator(@NotNull ModalityState modalityState) { this.modalityState = modalityState; }

  @Override public void start() { running = true; canceled = false; }
  @Override public void stop() { running = false; }
  @Override public boolean isRunning() { return running; }
  @Override public void cancel() { canceled = true; }
  @Override public boolean isCanceled() { return canceled; }
  /**
   * Text, second text and fraction are kept here, while IntelliJ's EmptyProgressIndicator drops
   * them and reports empty text.
   */
  @Override public void setText(String text) { this.text = text; }
  @Override public String getText() { return text; }
  @Override public void setText2(String text) { this.text2 = text; }
  @Override public String getText2() { return text2; }
  @Override public double getFraction() { return fraction; }
  @Override public void setFraction(double fraction) { this.fraction = fraction; }
  @Override public boolean isModal() { return false; }
  @Override public @NotNull ModalityState getModalityState() { return modalityState; }
  @Override public void checkCanceled() { if (canceled) throw new ProcessCanceledException(); }
  @Override public boolean isShowing() { return false; }
}
