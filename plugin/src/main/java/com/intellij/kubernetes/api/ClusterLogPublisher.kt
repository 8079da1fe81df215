package com.intellij.kubernetes.api

/**
 * Publishes the events of a kubectl process and messages about it to the log of a cluster.
 * This one has no cluster log to write to and drops everything; [LogHandlerPublisher] writes
 * to the log of its model.
 */
open class ClusterLogPublisher : suspend (ProcessFlowEvent) -> Unit {

  override suspend fun invoke(value: ProcessFlowEvent) {}

  /**
   * Publishes a message of the IDE about the process, e.g. that a proxy was started.
   */
  open suspend fun publishIdeProcessLog(message: String) {}

  /**
   * Publishes a message as output of the process, to its error output when [printErr] is set.
   */
  open suspend fun publishConsoleProcessLog(message: String, printErr: Boolean) {}
}
