/* Stand-in for the IDE host: the run configuration of a database console. */
package com.intellij.database.run;

import org.jetbrains.annotations.NotNull;

public class ConsoleRunConfiguration {
  private final String myName;

  public ConsoleRunConfiguration(@NotNull String name) { myName = name; }

  public @NotNull String getName() { return myName; }
}
