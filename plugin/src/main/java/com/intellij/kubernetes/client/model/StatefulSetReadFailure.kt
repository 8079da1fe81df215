/*
 * StatefulSetReadFailure is a singleton (Throwable) -> Unit whose invoke ignores any error it is
 * given.
 */
package com.intellij.kubernetes.client.model

internal object StatefulSetReadFailure : (Throwable) -> Unit {

    override fun invoke(t : Throwable) {
    }

}
