/*
 * Callback that ignores the received list and asks the model to fire a change unless busy.
 */
package com.intellij.kubernetes.api

import io.kubernetes.client.common.KubernetesListObject

internal class ResourcesChangeListener(
  private val model: KubernetesApiModel
) : (KubernetesListObject) -> Unit {

  override fun invoke(it: KubernetesListObject) {
    model.fireSomethingChangedIfNotBusy()
  }

}
