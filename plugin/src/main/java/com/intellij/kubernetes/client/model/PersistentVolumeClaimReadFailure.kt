/*
 * PersistentVolumeClaimReadFailure accepts a Throwable and discards it, so a failure passed here
 * goes unreported.
 */
package com.intellij.kubernetes.client.model

internal object PersistentVolumeClaimReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {
    }
}
