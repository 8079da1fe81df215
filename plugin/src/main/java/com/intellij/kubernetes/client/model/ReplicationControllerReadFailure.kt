/*
 * ReplicationControllerReadFailure ignores its Throwable argument, so calling it has no effect.
 */
package com.intellij.kubernetes.client.model

internal object ReplicationControllerReadFailure : (Throwable) -> Unit {

    override fun invoke(it : Throwable) {

    }
}
