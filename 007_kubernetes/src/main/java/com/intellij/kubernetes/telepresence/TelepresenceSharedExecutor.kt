/*
 * Runs the telepresence command-line tool for one project and turns its output into an
 * availability state and a user daemon status. Each run goes through telepresenceProcess, which
 * sets a progress title and lets the caller add arguments. Two MergingMutexEvaluation instances
 * wrap a `version` run and a `status --output json` run, and the suspend getters invoke them. The
 * version evaluation also writes lastDetectedVersion, so that field reflects the most recent
 * availability check.
 */
package com.intellij.kubernetes.telepresence

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.RequestFailedException
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.buildProcessFlow
import com.intellij.kubernetes.api.execution.ExecutionFlowParametersBuilder
import com.intellij.kubernetes.api.execution.addParameter
import com.intellij.kubernetes.api.execution.addParameters
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.AVAILABLE
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.DAEMON_NOT_STARTED
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.NOT_INSTALLED
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.UNKNOWN
import com.intellij.kubernetes.util.asJsonObjectOrNull
import com.intellij.kubernetes.util.optJsonObject
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import io.kubernetes.client.openapi.JSON
import kotlinx.coroutines.flow.Flow

@Service(Service.Level.PROJECT)
class TelepresenceSharedExecutor(private val project: Project) {
  private val toolPath = "telepresence"
  var lastDetectedVersion: Version? = null
    private set
  fun telepresenceProcess(
    title: String?,
    adjust: (ExecutionFlowParametersBuilder) -> Unit
  ): Flow<ProcessFlowEvent> = buildProcessFlow(project, toolPath) {
    setTitle(title)
    adjust(this)
  }
  /**
   * matchEntire needs the whole line to match, so a line such as "Client : v2.17.0" yields the
   * group "2.17.0".
   */
  private val versionRegex = Regex(""".*Client\s*:\s*v([\d.]+)""")
  private val availability = MergingMutexEvaluation<TelepresenceAvailability> {
    val collector = ResultCollector()
    try {
      telepresenceProcess(KubernetesBundle.message("progress.title.getting.telepresence.version")) {
        addParameter("version")
      }.collect(collector)
      val output = collector.stdOutOrThrow
      thisLogger().debug { "$toolPath version output:\n$output" }
      // Keeps the first line that parses as a version. When no line matches, the field becomes
      // null and replaces any earlier value.
      lastDetectedVersion = output.lineSequence()
        .mapNotNull { versionRegex.matchEntire(it)?.groupValues?.getOrNull(1) }
        .mapNotNull { version -> Version.parseVersion(version) }
        .firstOrNull()
      // "not running" is checked first, so output that also contains a Client line still maps to
      // DAEMON_NOT_STARTED.
      val availability = when {
        output.lines().any { "not running" in it } -> DAEMON_NOT_STARTED
        output.lines().any { it.contains("client", ignoreCase = true) } -> AVAILABLE
        else -> UNKNOWN
      }
      thisLogger().debug("$toolPath available by version: $availability")
      availability
    } catch (e: ProcessNotCreatedException) {
      NOT_INSTALLED
    } catch (e: RequestFailedException) {
      thisLogger().warn("$toolPath RequestFailedException", e)
      when {
        // This launch failure maps to DAEMON_NOT_STARTED without notifying the user. Any other
        // request failure is reported to the user and yields UNKNOWN.
        e.message?.contains("failed to launch the daemon service") == true -> DAEMON_NOT_STARTED
        else -> {
          KubernetesNotificationManager.getInstance(project).reportRequestError(e)
          UNKNOWN
        }
      }
    }
  }

  /**
   * No exception is caught here, so process or JSON errors reach the caller of
   * getUserDaemonStatus.
   */
  private val userDaemonStatus = MergingMutexEvaluation<JsonObject?> {
    val collector = ResultCollector()
    telepresenceProcess(KubernetesBundle.message("progress.title.checking.telepresence.status")) {
      addParameter("status")
      addParameters("--output", "json")
    }.collect(collector)
    val output = collector.stdOutOrThrow
    // Null when Gson parses nothing, or when the helpers find no object or no "user_daemon"
    // object.
    val statusObject: JsonObject? = JSON.getGson().fromJson(output, JsonElement::class.java)
      ?.asJsonObjectOrNull()
      ?.optJsonObject("user_daemon")
    statusObject
  }

  suspend fun getAvailability(): TelepresenceAvailability = availability()
  suspend fun getUserDaemonStatus(): JsonObject? = userDaemonStatus()
}
