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

  /**
   * Process flow event handler for telepresence connect: keeps the first problem that the output reports (the
   * traffic manager missing or outdated, as the Helm filters find it), so that the caller offers its remedy.
   */
  class PfeFirstProblemCollector(val apiModel: KubernetesApiModel) : suspend (ProcessFlowEvent) -> Unit {
    private val problemsByFilter = mapOf(
      HelmInstallFilter() to TelepresenceProblem.TrafficManagerNotInstalled,
      HelmUpgradeFilter() to TelepresenceProblem.TrafficManagerOutdated,
    )

    var firstProblemReason: TelepresenceProblem? = null
      private set

    override suspend fun invoke(pfe: ProcessFlowEvent) {
      if (pfe !is ProcessFlowEvent.OnProcessOutput || firstProblemReason != null) return
      firstProblemReason = pfe.processEvent.text.lineSequence().firstNotNullOfOrNull { line ->
        problemsByFilter.entries.firstOrNull { (filter, _) -> filter.applyFilter(line, line.length) != null }?.value
      }
    }
  }
}
