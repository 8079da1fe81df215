/*
 * Wraps a (Unit) -> Unit callback as a no-argument function that calls it with Unit on every
 * invoke.
 */
package com.intellij.kubernetes.client.model

internal class PodLogStreamExecution(private val onSuccessExecution: (Unit) -> Unit) : () -> Unit {
    override fun invoke() {
        onSuccessExecution(Unit)
    }
}
