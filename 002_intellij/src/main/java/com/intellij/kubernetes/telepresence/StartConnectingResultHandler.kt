/*
 * Routes a connection result to the dialog. On success it passes the context, the namespace and
 * the initial interception-panel data; on failure it passes only the reason.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.Context

class StartConnectingResultHandler(
    private val result: TelepresenceResult<DebugWithTelepresenceDialog.InitialDataForInterceptionPanel>,
    private val dialog: DebugWithTelepresenceDialog,
    private val context: Context,
    private val namespace: String)
{
  fun invoke() {
    if (result.isSuccess) {
      dialog.onTelepresenceConnectedToCluster(context, namespace, result.value)
    } else {
      dialog.onTelepresenceConnectionToClusterFailed(result.reason)
    }
  }
}
