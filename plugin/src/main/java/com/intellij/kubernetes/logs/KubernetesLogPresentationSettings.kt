/*
 * Toggles for which parts of a log line are shown, all on by default.
 */
package com.intellij.kubernetes.logs

data class KubernetesLogPresentationSettings(var showTimestamp: Boolean = true, var showSource: Boolean = true, var showMessage: Boolean = true)
