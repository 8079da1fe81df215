package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ProcessFlowEvent

/**
 * Allows to run some commands when certain line from process output appears
 */
object TelepresenceOutputCommands {

  /**
   * Order here is the order in which filters are tried on each output line.
   */
  val commandFilters: List<CommandFilter> = listOf(
    HelmInstallFilter(),
    HelmUpgradeFilter(),
    TelepresenceQuitFilter(command = "telepresence quit -s", commandOccurence = "please run 'telepresence quit -s'"),
    TelepresenceQuitFilter(command = "quit telepresence", commandOccurence = "please quit telepresence"),
  )

  /**
   * Process flow event handler for telepresence commands.
   * Runs certain commands automatically if they appear in some output (e.g. telepresence quit)
   */
  class PfeHandler(val apiModel: KubernetesApiModel) : suspend (ProcessFlowEvent) -> Unit {

    // Only filters marked autoInvoke react to output; the list is fixed when the handler is
    // created.
    private val commandsToInvokeOnTextAppearance = commandFilters.filter { it.autoInvoke }

    override suspend fun invoke(pfe: ProcessFlowEvent) {
      if (pfe !is ProcessFlowEvent.OnProcessOutput) return
      val text = pfe.processEvent.text
      // Output can hold several lines, and each is matched on its own. Every matching filter runs,
      // so one line can trigger several commands.
      for (line in text.lineSequence()) {
        commandsToInvokeOnTextAppearance.forEach { command ->
          val result = command.applyFilter(line, line.length)
          if (result != null) {
            command.invoke(apiModel)
          }
        }
      }
    }
  }
}
