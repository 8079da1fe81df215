/* Stand-in for the IDE host: opens help topics; here it prints the topic it was asked for. */
package com.intellij.openapi.help;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpManager {
  private static final HelpManager INSTANCE = new HelpManager();

  public static @NotNull HelpManager getInstance() { return INSTANCE; }

  public void invokeHelp(@Nullable String id) { System.out.println("help: " + id); }
}
