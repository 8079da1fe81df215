package com.intellij.kubernetes.util

import com.intellij.openapi.util.CheckedDisposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A disposable that knows whether it was disposed. [doDispose] runs once, on the first [dispose].
 */
open class KubernetesCheckedDisposable : CheckedDisposable {
  private val disposed = AtomicBoolean(false)

  override fun isDisposed(): Boolean = disposed.get()

  override fun dispose() {
    if (disposed.compareAndSet(false, true)) {
      doDispose()
    }
  }

  protected open fun doDispose() {}
}
