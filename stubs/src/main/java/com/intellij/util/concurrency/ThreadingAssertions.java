/* Stand-in for the IDE host: threading checks; they log when broken. */
package com.intellij.util.concurrency;

import com.intellij.openapi.diagnostic.Logger;

import javax.swing.SwingUtilities;

public final class ThreadingAssertions {
  private static final Logger LOG = Logger.getInstance(ThreadingAssertions.class);
  private ThreadingAssertions() { }
  public static void assertEventDispatchThread() { if (!SwingUtilities.isEventDispatchThread()) LOG.warn("Access is allowed from the event dispatch thread only"); }
  /** The stand-in host takes no read lock (read actions just run), so no thread holds one. */
  public static void assertNoReadAccess() { }
  public static void assertBackgroundThread() { if (SwingUtilities.isEventDispatchThread()) LOG.warn("Access from the event dispatch thread is not allowed"); }
}
