// Stand-in for the IDE host: the dummy identifier of completion.
package com.intellij.codeInsight.completion;

public class CompletionInitializationContext {
  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
  public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";
}
