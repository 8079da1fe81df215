/*
 * PodLogStreamFailure takes any Throwable and ignores it, because its invoke body is empty.
 */
package com.intellij.kubernetes.client.model

internal object PodLogStreamFailure : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
    }
}
