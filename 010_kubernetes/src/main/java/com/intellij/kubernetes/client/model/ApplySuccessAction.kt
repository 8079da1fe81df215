/*
 * Acts as a no-argument callback that reports success by passing Unit to onSuccessExecution, and
 * only then refreshes the model.
 */
package com.intellij.kubernetes.client.model

import java.io.File

private class ApplySuccessAction(
  private val onSuccessExecution: (Unit) -> Unit,
  private val model: KubernetesApiModel,
  private val file: File,
  private val onCommandLine: (List<String>) -> Unit,
  private val onOutput: (String) -> Unit,
  private val onError: (String) -> Unit
) : () -> Unit {

  override fun invoke() {
    onSuccessExecution(Unit)
    model.refresh()
  }
}
