/*
 * StorageClassReadFailure accepts a Throwable in invoke and silently discards it, reporting
 * nothing.
 */
package com.intellij.kubernetes.client.model

internal object StorageClassReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {

    }
}
