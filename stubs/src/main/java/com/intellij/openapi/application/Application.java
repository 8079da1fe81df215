/* Stand-in for the IDE host: the application: services, the message bus, threading. */
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void invokeLater(@NotNull Runnable runnable);
  default void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) { invokeLater(runnable); }
  void invokeAndWait(@NotNull Runnable runnable);
  default void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState state) { invokeAndWait(runnable); }
  void runReadAction(@NotNull Runnable action);
  <T> T runReadAction(@NotNull Computable<T> computation);
  <T, E extends Throwable> T runReadAction(@NotNull ThrowableComputable<T, E> computation) throws E;
  void runWriteAction(@NotNull Runnable action);
  <T> T runWriteAction(@NotNull Computable<T> computation);
  @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action);
  boolean isDispatchThread();
  /**
   * Fixed answers in this stub: write access is always allowed and the environment is always
   * headless, whereas the IDE checks the write lock and the display.
   */
  default boolean isWriteAccessAllowed() { return true; }
  default boolean isUnitTestMode() { return false; }
  default boolean isHeadlessEnvironment() { return true; }
  default @NotNull ModalityState getDefaultModalityState() { return ModalityState.nonModal(); }
}
