package com.intellij.kubernetes

/**
 * A lazily computed value that is computed again once it is older than its timeout (see
 * [expiringLazy]).
 */
interface ExpiringLazy<T> {
  val value: T

  fun isUpToDate(): Boolean

  /**
   * Makes the next read compute the value again.
   */
  fun reset()

  /**
   * Sets a value that stays until [reset].
   */
  fun setNeverExpiringValue(value: T)
}

/**
 * Like [ExpiringLazy], but a read never waits for the update: it gives the last value (null before
 * the first update) while the update runs (see [eventuallyConsistentExpiringLazy]).
 */
interface EventuallyConsistentExpiringLazy<T> {
  val value: T?

  fun isUpToDate(): Boolean

  fun reset()

  fun setNeverExpiringValue(value: T)

  /**
   * Starts an update and waits for its value at most [timeoutMs] milliseconds.
   */
  fun requestUpdateAndWait(timeoutMs: Long)
}
