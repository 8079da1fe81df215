/*
 * Contract for objects producing a T from one no-argument method.
 */
package com.intellij.kubernetes.client.api

interface KubernetesComputable<T> {

  fun compute(): T

}
