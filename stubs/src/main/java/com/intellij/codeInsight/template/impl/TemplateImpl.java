/* Stand-in for the IDE host: a live template with its key, text, group and variables. */
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class TemplateImpl extends Template {
  /** A variable of the template: its expression is not evaluated here, the default value stands in for it. */
  public record Variable(@NotNull String name, @NotNull String expression, @NotNull String defaultValue, boolean alwaysStopAt) { }

  private final String myKey;
  private final String myString;
  private final String myGroupName;
  private final List<Variable> myVariables = new ArrayList<>();
  private boolean myToReformat;

  public TemplateImpl(@NotNull String key, @Nullable String string, @NotNull String group) {
    myKey = key;
    myString = string == null ? "" : string;
    myGroupName = group;
  }

  @Override public @NotNull String getKey() { return myKey; }

  @Override public @NotNull String getString() { return myString; }

  @Override
  public void addVariable(@NotNull String name, @NotNull String expression, @NotNull String defaultValueString, boolean isAlwaysStopAt) {
    myVariables.add(new Variable(name, expression, defaultValueString, isAlwaysStopAt));
  }

  public @NotNull List<Variable> getVariables() { return myVariables; }

  @Override public void setToReformat(boolean toReformat) { myToReformat = toReformat; }
}
