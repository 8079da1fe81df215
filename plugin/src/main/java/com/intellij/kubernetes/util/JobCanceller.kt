/*
 * Cancels the wrapped job when invoked, whether the cause is null or an exception.
 */
package com.intellij.kubernetes.util

import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.Job

private class JobCanceller(private val job: Job) : CompletionHandler {
  override fun invoke(cause: Throwable?) {
    job.cancel()
  }
}
