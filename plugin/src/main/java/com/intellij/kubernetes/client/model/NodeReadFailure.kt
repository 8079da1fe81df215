/*
 * NodeReadFailure is a Throwable handler whose invoke ignores the error and does nothing.
 */
package com.intellij.kubernetes.client.model

internal object NodeReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {
    }
}
