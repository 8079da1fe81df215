/*
 * Forwards process events to the project's Kubernetes log topic: standard output is printed as
 * normal text, error output as error text, and the command line as a system message, while other
 * events are ignored.
 */
package com.intellij.kubernetes.api

class LogHandlerPublisher(val apiModel: KubernetesApiModel) : suspend (ProcessFlowEvent) -> Unit {

    private val logHandler: KubernetesLogHandler = apiModel.project.messageBus
        .syncPublisher(KubernetesLogHandler.TOPIC)

    override suspend fun invoke(value: ProcessFlowEvent) {
        when (value) {
            is ProcessFlowEvent.OnProcessOutput.OnStdOut -> {
                logHandler.printNormal(apiModel, value.processEvent.text)
            }
            is ProcessFlowEvent.OnProcessOutput.OnStdError -> {
                logHandler.printError(apiModel, value.processEvent.text)
            }
            is ProcessFlowEvent.OnCommandLine -> {
                // The blank lines around the command line set it apart from the output printed
                // around it.
                logHandler.printSystem(apiModel, "\n${value.commandLine}\n\n")
            }
            else -> {}
        }
    }
}
