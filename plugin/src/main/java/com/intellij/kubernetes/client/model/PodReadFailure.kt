/*
 * PodReadFailure is an error handler that receives a Throwable and takes no action on it.
 */
package com.intellij.kubernetes.client.model

internal object PodReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {
    }
}
