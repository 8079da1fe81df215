/*
 * Does the reverse of PodLogStreamExecution: it turns a no-argument lambda into (Unit) -> Unit and
 * ignores the Unit argument.
 */
package com.intellij.kubernetes.client.model

internal class PodLogStreamSuccessHandler(private val onSuccess: () -> Unit) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        onSuccess()
    }
}
