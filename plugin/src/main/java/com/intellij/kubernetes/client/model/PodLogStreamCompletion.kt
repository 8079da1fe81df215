/*
 * A singleton no-argument function whose invoke does nothing when it is called.
 */
package com.intellij.kubernetes.client.model

internal object PodLogStreamCompletion : () -> Unit {
    override fun invoke() {
    }
}
