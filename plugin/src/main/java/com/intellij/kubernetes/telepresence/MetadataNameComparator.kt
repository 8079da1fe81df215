/*
 * Orders Kubernetes objects by metadata name, and a null name sorts before any non-null name.
 */
package com.intellij.kubernetes.telepresence

import io.kubernetes.client.common.KubernetesObject

class MetadataNameComparator<T : KubernetesObject> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValuesBy(a, b) { it.metadata.name }
}
