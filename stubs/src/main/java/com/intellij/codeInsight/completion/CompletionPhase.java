/* Stand-in for the IDE host: the phases of a completion session. */
package com.intellij.codeInsight.completion;

public abstract class CompletionPhase {
  public static final CompletionPhase NoCompletion = new CompletionPhase("NoCompletion") { };

  private final String myName;

  protected CompletionPhase(String name) { myName = name; }

  @Override
  public String toString() { return myName; }

  /** The phase of a running session with its indicator. */
  public static final class ItemsCalculated extends CompletionPhase {
    public final CompletionProgressIndicator indicator;

    public ItemsCalculated(CompletionProgressIndicator indicator) {
      super("ItemsCalculated");
      this.indicator = indicator;
    }
  }
}
