/* Stand-in for the IDE host: the stream a piece of process output came from. */
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ProcessOutputType extends Key<Object> {
  public static final ProcessOutputType STDOUT = new ProcessOutputType("stdout");
  public static final ProcessOutputType STDERR = new ProcessOutputType("stderr");
  public static final ProcessOutputType SYSTEM = new ProcessOutputType("system");

  private final ProcessOutputType baseOutputType;

  public ProcessOutputType(@NotNull String name) { this(name, null); }

  public ProcessOutputType(@NotNull String name, ProcessOutputType baseOutputType) {
    super(name);
    this.baseOutputType = baseOutputType;
  }

  public @NotNull ProcessOutputType getBaseOutputType() { return baseOutputType == null ? this : baseOutputType; }
  public boolean isStdout() { return getBaseOutputType() == STDOUT; }
  public boolean isStderr() { return getBaseOutputType() == STDERR; }
  public boolean isSystem() { return getBaseOutputType() == SYSTEM; }

  public static boolean isStdout(@NotNull Key<?> key) { return key instanceof ProcessOutputType && ((ProcessOutputType)key).isStdout(); }
  public static boolean isStderr(@NotNull Key<?> key) { return key instanceof ProcessOutputType && ((ProcessOutputType)key).isStderr(); }
  public static boolean isSystem(@NotNull Key<?> key) { return key instanceof ProcessOutputType && ((ProcessOutputType)key).isSystem(); }
}
