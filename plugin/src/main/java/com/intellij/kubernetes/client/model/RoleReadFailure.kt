/*
 * RoleReadFailure is a singleton failure callback whose empty invoke discards every error it
 * receives.
 */
package com.intellij.kubernetes.client.model

internal object RoleReadFailure : (Throwable) -> Unit {

    override fun invoke(it : Throwable) {

    }
}
