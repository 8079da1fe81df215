/* Stand-in for the IDE host: thrown when the running work is cancelled. */
package com.intellij.openapi.progress;

import java.util.concurrent.CancellationException;

public class ProcessCanceledException extends CancellationException {
  public ProcessCanceledException() { }
  public ProcessCanceledException(Throwable cause) {
    super(cause == null ? null : cause.getMessage());
    if (cause != null) initCause(cause);
  }
}
