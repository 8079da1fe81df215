/*
 * A (Throwable) -> Unit object that silently drops any error passed to its invoke.
 */
package com.intellij.kubernetes.client.model

internal object ReplicaSetReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {

    }
}
