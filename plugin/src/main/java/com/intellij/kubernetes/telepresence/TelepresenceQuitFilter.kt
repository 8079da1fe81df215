/*
 * Command filter that, when invoked, quits Telepresence on the given API model.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel

internal class TelepresenceQuitFilter(command: String, commandOccurence: String) : CommandFilter(command, commandOccurence, true) {
  override fun invoke(apiModel: KubernetesApiModel) {
    apiModel.telepresenceModel.quit()
  }
}
