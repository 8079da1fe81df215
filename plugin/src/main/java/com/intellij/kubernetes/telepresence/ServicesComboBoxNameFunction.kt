/*
 * Maps a Kubernetes object to its metadata name, giving null when the object or its metadata is
 * null.
 */
package com.intellij.kubernetes.telepresence

import io.kubernetes.client.common.KubernetesObject

object ServicesComboBoxNameFunction {
  fun KubernetesObject.getName(): String? = metadata?.name
  
  operator fun invoke(k: KubernetesObject?) = k?.getName()
}
