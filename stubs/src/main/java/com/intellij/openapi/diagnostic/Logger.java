/* Stand-in for the IDE host: logging to standard error; debug and trace are off. */
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public abstract class Logger {
  public static @NotNull Logger getInstance(@NotNull Class<?> cl) { return getInstance("#" + cl.getName()); }

  public static @NotNull Logger getInstance(@NotNull String category) { return new Printing(category); }

  public abstract boolean isDebugEnabled();
  public boolean isTraceEnabled() { return false; }
  public abstract void debug(String message);
  public void debug(String message, Throwable t) { debug(message); }
  public void debug(Throwable t) { }
  public void trace(String message) { }
  public void trace(Throwable t) { }
  public abstract void info(String message);
  public void info(String message, Throwable t) { info(message + ": " + t); }
  public void info(Throwable t) { info(String.valueOf(t)); }
  public abstract void warn(String message, Throwable t);
  public void warn(String message) { warn(message, null); }
  public void warn(Throwable t) { warn(String.valueOf(t), t); }
  public abstract void error(String message, Throwable t);
  public void error(String message) { error(message, (Throwable)null); }
  public void error(Throwable t) { error(String.valueOf(t), t); }
  public void error(String message, Throwable t, String... details) { error(message, t); }
  /**
   * Details are dropped here; IntelliJ logs them with the message.
   */
  public void error(String message, String... details) { error(message, (Throwable)null); }
  public void warnWithDebug(String message, Throwable t) { warn(message + (t == null ? "" : ": " + t)); if (isDebugEnabled()) debug(message, t); }
  public void warnWithDebug(Throwable t) { warnWithDebug(String.valueOf(t.getMessage()), t); }
  public boolean assertTrue(boolean value) { return assertTrue(value, "Assertion failed"); }
  public boolean assertTrue(boolean value, Object message) {
    if (!value) error(String.valueOf(message), new AssertionError(message));
    return value;
  }
  public void error(String message, Attachment... attachments) {
    StringBuilder sb = new StringBuilder(String.valueOf(message));
    for (Attachment attachment : attachments) sb.append('\n').append(attachment);
    error(sb.toString(), (Throwable)null);
  }
  public void error(String message, Throwable t, Attachment... attachments) { error(message, t); }

  private static final class Printing extends Logger {
    private final String category;
    Printing(String category) { this.category = category; }
    @Override public boolean isDebugEnabled() { return false; }
    @Override public void debug(String message) { }
    /**
     * Info is discarded in this stub, unlike IntelliJ, which writes it to the IDE log.
     */
    @Override public void info(String message) { }
    @Override public void warn(String message, Throwable t) { System.err.println("WARN " + category + ": " + message + (t == null ? "" : " (" + t + ")")); }
    /**
     * An error is only printed here; IntelliJ also reports it as an IDE error.
     */
    @Override public void error(String message, Throwable t) { System.err.println("ERROR " + category + ": " + message + (t == null ? "" : " (" + t + ")")); }
  }
}
