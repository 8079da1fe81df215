// Stand-in for the IDE host: the dummy identifier put at the caret in the completion copy of a file.
package com.intellij.codeInsight.completion;

public final class CompletionUtil {
  public static final String DUMMY_IDENTIFIER = CompletionInitializationContext.DUMMY_IDENTIFIER;
  public static final String DUMMY_IDENTIFIER_TRIMMED = CompletionInitializationContext.DUMMY_IDENTIFIER_TRIMMED;

  private CompletionUtil() { }
}
