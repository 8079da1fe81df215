/*
 * Project-level service that runs the telepresence command-line tool and reads its output.
 * telepresenceProcess builds a titled process flow for the tool, and both queries below use it.
 * The availability query runs "version", records the client version as a side effect, and sorts
 * the output into a TelepresenceAvailability value. The status query runs "status --output json"
 * and pulls out the user daemon section. Each query is wrapped in a MergingMutexEvaluation and
 * exposed through a suspend getter.
 */
package com.intellij.kubernetes.telepresence

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.api.FlowProcessBuilder
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.RequestFailedException
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.buildProcessFlow
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.asJsonObjectOrNull
import com.intellij.kubernetes.util.optJsonObject
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import io.kubernetes.client.openapi.JSON
import kotlinx.coroutines.flow.Flow

@Service(Service.Level.PROJECT)
class TelepresenceSharedExecutor(private val project: Project) {
  private val toolPath = "telepresence"

  fun telepresenceProcess(title: String?, build: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> {
    return buildProcessFlow(project, toolPath) {
      setTitle(title)
      build(this)
    }
  }

  /**
   * Written only by the availability evaluation, so it stays null until that has run or when no
   * output line yields a version.
   */
  private var lastDetectedVersion: Version? = null

  /**
   * Because matchEntire is used, the pattern must match the whole line: "Client: v2.17.0" captures
   * "2.17.0".
   */
  private val versionRegex = ".*Client\\s*:\\s*v([\\d.]+)".toRegex()

  fun getLastDetectedVersion(): Version? = lastDetectedVersion

  private val availability = MergingMutexEvaluation<TelepresenceAvailability> {
    val logger = thisLogger()

    try {
      val collector = ResultCollector()
      telepresenceProcess(KubernetesBundle.message("progress.title.getting.telepresence.version")) {
        addParameter("version")
      }.collect(collector)
      val output = collector.stdOutOrThrow

      if (logger.isDebugEnabled) logger.debug("telepresence version output:\n$output")

      // The first line that both matches and parses wins; lines whose captured text fails to parse
      // are dropped by mapNotNull.
      lastDetectedVersion =
        output.lineSequence()
        .mapNotNull { versionRegex.matchEntire(it)?.groupValues?.getOrNull(1) }
        .mapNotNull { Version.parseVersion(it) }
        .firstOrNull()

      // Order matters: output containing both "not running" and "client" becomes
      // DAEMON_NOT_STARTED, and the "client" test ignores case.
      val available =
        if (output.lines().any { it.contains("not running") }) TelepresenceAvailability.DAEMON_NOT_STARTED
        else if(output.lines().any { it.contains("client", true) }) TelepresenceAvailability.AVAILABLE
        else TelepresenceAvailability.UNKNOWN
      logger.debug("$toolPath available by version: $available")
      available
    } catch (e: ProcessNotCreatedException) {
      TelepresenceAvailability.NOT_INSTALLED
    } catch (e: RequestFailedException) {
      logger.warn("telepresence RequestFailedException", e)
      if (e.message?.contains("failed to launch the daemon service") == true)
        TelepresenceAvailability.DAEMON_NOT_STARTED
      else {
        KubernetesNotificationManager.getInstance(project).reportRequestError(e)
        TelepresenceAvailability.UNKNOWN
      }
    }
  }

  suspend fun getAvailability() = availability()

  private val userDaemonStatus = MergingMutexEvaluation<JsonObject?> {
    val collector = ResultCollector()

    telepresenceProcess(KubernetesBundle.message("progress.title.checking.telepresence.status")) {
      addParameter("status")
      addParameters("--output", "json")
    }.collect(collector)

    val output = collector.stdOutOrThrow
    // Gson returns null for empty output, which makes the whole result null.
    val element = JSON().gson.fromJson(output, JsonElement::class.java)

    // Yields null when the parsed value is not a JSON object.
    element?.asJsonObjectOrNull?.optJsonObject("user_daemon")
  }

  suspend fun getUserDaemonStatus() = userDaemonStatus()
}
