/*
 * ServiceReadFailure is a no-op error handler: the Throwable passed to invoke is dropped unused.
 */
package com.intellij.kubernetes.client.model

internal object ServiceReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {

    }
}
