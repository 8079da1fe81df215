/*
 * A singleton (Throwable) -> Unit whose invoke has an empty body, dropping whatever error it
 * receives.
 */
package com.intellij.kubernetes.client.model

internal object PersistentVolumeReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {
    }
}
