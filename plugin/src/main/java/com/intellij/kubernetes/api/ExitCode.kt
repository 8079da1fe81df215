package com.intellij.kubernetes.api

/**
 * Exit codes of process flows that tell more than the process itself.
 */
object ExitCode {
  /**
   * The flow ended before the process reported its termination, e.g. because it never started.
   */
  const val PROCESS_EXIT_CODE_CLOSED_FLOW: Int = -1
}
