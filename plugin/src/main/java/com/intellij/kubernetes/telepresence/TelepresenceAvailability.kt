package com.intellij.kubernetes.telepresence

/**
 * What the `telepresence` tool can do for a cluster: found from its version output and, when it is
 * available, from the status of its user daemon.
 */
enum class TelepresenceAvailability {
  /** Not checked yet, or the check gave no clear answer */
  UNKNOWN,
  /** The tool could not be started */
  NOT_INSTALLED,
  /** The tool runs, but its daemon does not */
  DEAMON_NOT_STARTED,
  /** The tool and its daemon run, not connected to the cluster of the model */
  AVAILABLE,
  /** Connected to the cluster of the model */
  CONNECTED
}
