/*
 * Builds an event listener that passes each stdout chunk to the callback, first stripping ANSI
 * sequences if the logs setting asks for it. Stderr is only logged as a warning.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.ProcessFlowEvent.OnProcessOutput.OnStdError
import com.intellij.kubernetes.api.ProcessFlowEvent.OnProcessOutput.OnStdOut
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.AnsiCsiUtil

internal fun ProcessOutputHandler(outputHandler: (String) -> Unit): suspend (ProcessFlowEvent) -> Unit = { event ->
  when (event) {
    is OnStdOut -> {
      val text = event.processEvent.text
      // The setting is read for every chunk, so changing it affects output that is already
      // streaming.
      val processed = if (KubernetesLogsSettings.getInstance().dropAnsi) AnsiCsiUtil.stripAnsi(text) else text
      outputHandler(processed)
    }
    is OnStdError -> {
      logger<KubectlExecutor>().warn("Kubectl command failed: ${event.processEvent.text}")
    }
  }
}
