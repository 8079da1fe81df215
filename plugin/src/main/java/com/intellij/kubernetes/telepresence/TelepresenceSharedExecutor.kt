/*
 * Runs the telepresence command-line tool for one project and turns its output into results the
 * plugin can use. computeAvailability runs `telepresence version`, stores the parsed client
 * version in lastDetectedVersion and classifies the output into a TelepresenceAvailability value.
 * computeUserDaemonStatus runs `status --output json` and takes out its user_daemon object. Each
 * computation is wrapped in a MergingMutexEvaluation, and the public getters call through that
 * wrapper. Both commands are built with telepresenceProcess.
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
import com.intellij.kubernetes.telepresence.TelepresenceAvailability.*
import com.intellij.kubernetes.util.asJsonObjectOrNull
import com.intellij.kubernetes.util.optJsonObject
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import io.kubernetes.client.openapi.JSON
import kotlinx.coroutines.flow.Flow

@Service(Service.Level.PROJECT)
internal class TelepresenceSharedExecutor(private val project: Project) {

  /**
   * Passed as the tool to every buildProcessFlow call and used in debug messages.
   */
  private val toolPath = "telepresence"

  /** The Telepresence version set by the latest #getAvailability call */
  var lastDetectedVersion: Version? = null
    private set

  // matches the client version line of `telepresence version`, capturing the version number
  private val versionRegex = """.*Client\s*:\s*v([\d.]+)""".toRegex()

  /**
   * The version line must match from start to end. For example, "Client : v2.14.1" yields
   * "2.14.1", but the same line with any text after the digits does not match.
   */
  private suspend fun computeAvailability(): TelepresenceAvailability =
      try {
        val collector = ResultCollector()
        telepresenceProcess(KubernetesBundle.message("progress.title.getting.telepresence.version")) {
          addParameter("version")
        }.collect(collector)

        val output = collector.stdOutOrThrow
        logger<TelepresenceSharedExecutor>().debug {
          "telepresence version output:\n$output"
        }

        // The first matching line wins. When no line matches, lastDetectedVersion is set to null,
        // which clears any value found by an earlier call.
        output.lineSequence().firstNotNullOfOrNull { line ->
          versionRegex.matchEntire(line)?.groupValues?.getOrNull(1)?.let { Version.parseVersion(it) }
        }.also { lastDetectedVersion = it }

        when {
          // This check comes first because output that reports a daemon as "not running" can still
          // contain a client line. For example, "Client: v2.14.1" plus "Root Daemon: not running"
          // gives DEAMON_NOT_STARTED. This match is case-sensitive, while the "client" match below
          // ignores case.
          output.lines().any { it.contains("not running") } -> DEAMON_NOT_STARTED
          output.lines().any { it.contains("client", true) } -> AVAILABLE
          else -> UNKNOWN
        }.also { logger<TelepresenceSharedExecutor>().debug("$toolPath available by version: $it") }

      } catch (e: ProcessNotCreatedException) {
        // The process could not be started at all, so the tool is treated as not installed.
        NOT_INSTALLED
      } catch (e: RequestFailedException) {
        logger<TelepresenceSharedExecutor>().warn("telepresence RequestFailedException", e)
        // A daemon launch failure is classed as DEAMON_NOT_STARTED without a notification. Any
        // other failed request is reported to the user and gives UNKNOWN.
        if (e.message?.contains("failed to launch the daemon service") == true) {
          DEAMON_NOT_STARTED
        } else {
          KubernetesNotificationManager.getInstance(project).reportRequestError(e)
          UNKNOWN
        }
      }

  private val availability = MergingMutexEvaluation { computeAvailability() }

  suspend fun getAvailability(): TelepresenceAvailability = availability()

  private val userDaemonStatus = MergingMutexEvaluation { computeUserDaemonStatus() }

  private suspend fun computeUserDaemonStatus(): JsonObject? {
    val collector = ResultCollector()
    telepresenceProcess(KubernetesBundle.message("progress.title.checking.telepresence.status")) {
      addParameter("status")
      addParameters("--output", "json")
    }.collect(collector)

    val output = collector.stdOutOrThrow
    // A null at any step of this chain makes the result null. Malformed JSON makes Gson throw, and
    // this method does not catch that.
    return JSON().gson.fromJson(output, JsonElement::class.java)?.asJsonObjectOrNull()?.optJsonObject("user_daemon")
  }

  suspend fun getUserDaemonStatus() = userDaemonStatus()

  /**
   * The caller's build block runs after the title is set, so it can replace the title.
   */
  fun telepresenceProcess(title: String?, build: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> =
      buildProcessFlow(project, toolPath) {
        this.title = title
        build()
      }

}
