/*
 * Contract exposing an optional callback whose argument may be null, even when T is non-null.
 */
package com.intellij.kubernetes.client.api

interface KubernetesCancelable<T: Any?> {
  val onCancellation: ((T?) -> Unit)?
}
