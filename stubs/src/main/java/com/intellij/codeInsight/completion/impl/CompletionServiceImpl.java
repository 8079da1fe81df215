/* Stand-in for the IDE host: keeps the phase of the completion session. */
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.CompletionPhase;
import org.jetbrains.annotations.NotNull;

public final class CompletionServiceImpl {
  private static volatile CompletionPhase ourPhase = CompletionPhase.NoCompletion;

  private CompletionServiceImpl() { }

  public static void setCompletionPhase(@NotNull CompletionPhase phase) { ourPhase = phase; }
}
