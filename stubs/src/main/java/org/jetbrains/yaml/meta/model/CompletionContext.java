// Stand-in for the IDE host: what a meta type is told about the completion it answers.
package org.jetbrains.yaml.meta.model;

import com.intellij.codeInsight.completion.CompletionType;
import org.jetbrains.annotations.NotNull;

public interface CompletionContext {
  @NotNull CompletionType getCompletionType();

  int getInvocationCount();

  @NotNull String getCompletionPrefix();
}
