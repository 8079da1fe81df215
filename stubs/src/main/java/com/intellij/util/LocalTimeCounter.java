/* Stand-in for the IDE host: a counter that grows on each call. */
package com.intellij.util;

import java.util.concurrent.atomic.AtomicLong;

public final class LocalTimeCounter {
  private static final AtomicLong counter = new AtomicLong();
  private LocalTimeCounter() { }
  public static long currentTime() { return counter.incrementAndGet(); }
}
