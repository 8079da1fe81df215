/*
 * SecretReadFailure takes a Throwable and does nothing with it, because its invoke body is empty.
 */
package com.intellij.kubernetes.client.model

internal object SecretReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {

    }
}
