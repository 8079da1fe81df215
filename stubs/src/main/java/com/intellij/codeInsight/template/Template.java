/* Stand-in for the IDE host: a live template: text with $VARIABLES$; $END$ marks where the caret ends. */
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public abstract class Template {
  public abstract @NotNull String getKey();

  public abstract @NotNull String getString();

  public abstract void addVariable(@NotNull String name, @NotNull String expression, @NotNull String defaultValueString, boolean isAlwaysStopAt);

  public abstract void setToReformat(boolean toReformat);
}
