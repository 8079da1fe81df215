/*
 * Handles uncaught failures in the contributor's flow collectors. Each failure is logged and then
 * handed to the contributor's panel, which updates on the EDT because Swing components must be
 * changed there.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.util.logOrWarnWithDebug
import com.intellij.openapi.application.EDT
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The key defaults to the CoroutineExceptionHandler key, which is how coroutines find this element
 * in their context.
 */
class KubernetesCachedValueBasedServiceViewContributorBaseExceptionHandler(key: CoroutineExceptionHandler.Key = CoroutineExceptionHandler,
                                                                           private val contributor: KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>)
  : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    val throwable = exception
    LOG.logOrWarnWithDebug(throwable)
    // Runs on the contributor's own scope; reading content here may be what first creates the
    // panel.
    contributor.coroutineScope.launch(Dispatchers.EDT) {
      contributor.content.updateUI(throwable)
    }
  }

}
