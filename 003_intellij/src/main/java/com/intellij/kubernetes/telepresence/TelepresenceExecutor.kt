/*
 * Runs the telepresence command-line tool for a Kubernetes API model and turns its output into
 * availability states, a connection check, interception lists and exit codes. Every command is
 * built by telepresenceProcess, which creates a titled process flow for the model's project and
 * lets each caller add its own parameters and flags. Commands that change state pass their flow
 * through LogHandlerPublisher and return the exit code from waitExitCode. Queries collect stdout
 * with ResultCollector and parse it. Only getAvailability assigns lastDetectedVersion, so it stays
 * null until that method has run.
 */
package com.intellij.kubernetes.telepresence

import com.google.gson.JsonElement
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.kubernetes.api.BaseExecutor
import com.intellij.kubernetes.api.FlowProcessBuilder
import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.LogHandlerPublisher
import com.intellij.kubernetes.api.ProcessFlowEvent
import com.intellij.kubernetes.api.ResultCollector
import com.intellij.kubernetes.api.buildProcessFlow
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.i18n.KubernetesBundle.message
import com.intellij.kubernetes.util.asJsonObjectOrNull
import com.intellij.kubernetes.util.optJsonObject
import com.intellij.kubernetes.util.optString
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.wsl.getPathForFile
import com.intellij.kubernetes.api.waitExitCode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import io.kubernetes.client.openapi.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

internal class TelepresenceExecutor(private val apiModel: KubernetesApiModel) {

    private val project: Project
        get() = apiModel.project

    /**
     * A bare command name with no directory, used as the executable for every process and in the
     * availability log message.
     */
    private val toolPath = "telepresence"

    /**
     * Any line containing "not running" gives DEAMON_NOT_STARTED, even when another line contains
     * "client" in any case. Neither gives UNKNOWN. A process that cannot be created gives
     * NOT_INSTALLED. A failed request whose message mentions the daemon launch failure gives
     * DEAMON_NOT_STARTED; any other failed request is reported through the notification manager
     * and gives UNKNOWN.
     */
    suspend fun getAvailability(): TelepresenceAvailability {
        return try {
            val processFlow = telepresenceProcess(message("progress.title.getting.telepresence.version")) {
                addParameter("version")
            }
            val result = ResultCollector().also { processFlow.collect(it) }
            val output = result.stdOutOrThrow
            val logger = Logger.getInstance(TelepresenceExecutor::class.java)
            logger.debug { "telepresence version output:\n$output" }
            // Uses the first line matching versionRegex, so "Client : v2.12.3" yields 2.12.3. With
            // no match the property is set back to null, even if an earlier call had set it. The
            // NOT_INSTALLED path leaves it unchanged.
            lastDetectedVersion = output.lineSequence()
                .mapNotNull { line ->
                    versionRegex.matchEntire(line)?.groupValues?.getOrNull(1)?.let { versionString ->
                        Version.parseVersion(versionString)
                    }
                }.firstOrNull()
            val availability = when {
                output.lines().any { it.contains("not running") } -> TelepresenceAvailability.DEAMON_NOT_STARTED
                output.lines().any { it.contains("client", true) } -> TelepresenceAvailability.AVAILABLE
                else -> TelepresenceAvailability.UNKNOWN
            }
            val logMessage = "$toolPath available by version: $availability"
            logger.debug(logMessage)
            availability
        } catch (e: ProcessNotCreatedException) {
            TelepresenceAvailability.NOT_INSTALLED
        } catch (e: BaseExecutor.RequestFailedException) {
            Logger.getInstance(TelepresenceExecutor::class.java).warn("telepresence RequestFailedException", e)
            if (e.message?.contains("failed to launch the daemon service") == true) {
                TelepresenceAvailability.DEAMON_NOT_STARTED
            } else {
                KubernetesNotificationManager.getInstance(project).reportRequestError(e)
                TelepresenceAvailability.UNKNOWN
            }
        }
    }


    /** @see getAvailability */
    var lastDetectedVersion: Version? = null
        private set

    /**
     * Assumes Client output line of e.g. "Client         : v2.12.3"
     * Does not verify that line belongs to expected output.
     */
    private val versionRegex = Regex(""".*Client\s*:\s*v([\d.]+)""")

    /**
     * Connects telepresence to the same kubeconfig, context and namespace the model uses. The flow
     * also passes through a password prompter and the PFE output handler. The pty flag is handed
     * to the builder unchanged.
     */
    suspend fun connect(pty: Boolean = false): Int {
        val processFlow = telepresenceProcess(message("progress.title.connecting.telepresence.to.cluster")) {

            addParameter("connect")
            // The kubeconfig argument is the configuration path run through getPathForFile
            // together with the configured kubectl path.
            val kubectlPath = getPathForFile(KubernetesApiGlobalSettings.instance.kubectlPath, KubectlExecutor.getInstance(project).configurationPath)
            addParameters("--kubeconfig", kubectlPath)
            addParameters("--context", apiModel.currentContextObject.name)
            // When the model has no namespace for requests, the flag is left out entirely.
            apiModel.namespaceForRequest?.let { addParameters("--namespace", it) }

            this.pty = pty
            withProgress = true
        }.onEach(LogHandlerPublisher(apiModel))
            .onEach(PasswordPrompter(project))
            .onEach(TelepresenceOutputCommands.PfeHandler(apiModel))
        return waitExitCode(processFlow)
    }

    suspend fun quit(): Int {
        val processFlow = telepresenceProcess(message("progress.title.quiting.interception")) {
            // "quit" and "-s" become two separate arguments.
            addParameters("quit", "-s")
            withProgress = true
        }.onEach(LogHandlerPublisher(apiModel))
        return waitExitCode(processFlow)
    }

    suspend fun installTrafficManager(upgrade: Boolean): Int {
        val processFlow = telepresenceProcess(message("progress.title.install.traffic.manager")) {
            addParameter("helm")
            // The upgrade flag only chooses the helm subcommand; nothing else differs between the
            // two cases.
            addParameter(if (upgrade) "upgrade" else "install")
            withProgress = true
        }.onEach(LogHandlerPublisher(apiModel))
        return waitExitCode(processFlow)
    }

    /**
     * Returns true only when the JSON has a user_daemon object whose kubernetes_context equals the
     * model's current context and whose status is exactly "Connected". For example,
     * {"user_daemon":{"kubernetes_context":"dev","status":"Connected"}} is true only while the
     * current context is "dev". Output that is not a JSON object, or that has no user_daemon,
     * gives false.
     */
    suspend fun isStatusConnected(): Boolean {
        val processFlow = telepresenceProcess(message("progress.title.checking.telepresence.status")) {
            addParameter("status")
            addParameters("--output", "json")
        }
        val result = ResultCollector().also { processFlow.collect(it) }
        val output = result.stdOutOrThrow
        val parsedOutput = JSON().gson.fromJson(output, JsonElement::class.java)?.asJsonObjectOrNull()
            ?: return false
        val userDaemonStatus = parsedOutput.optJsonObject("user_daemon") ?: return false
        return userDaemonStatus.optString("kubernetes_context") == apiModel.currentContext
                && userDaemonStatus.optString("status") == "Connected"
    }

    /**
     * Unlike the other commands that change state, this returns the command's stdout rather than
     * an exit code.
     */
    suspend fun leaveInterception(interception: String): String {
        val processFlow = telepresenceProcess(message("progress.title.leaving.interception", interception)) {
            addParameter("leave")
            addParameter(interception)
            withProgress = true
        }.onEach(LogHandlerPublisher(apiModel))
        return ResultCollector().also { processFlow.collect(it) }.stdOutOrThrow
    }

    suspend fun startInterception(workload: String, options: TelepresenceInterceptOptions): Int {
        val processFlow = telepresenceProcess(message("progress.title.starting.interception.for", workload)) {
            addParameter("intercept")
            addParameter(workload)
            // Each port becomes its own argument, so ports 8080 and 9090 give "--port=8080
            // --port=9090". The extra options follow verbatim, in their given order.
            options.ports.forEach { port -> addParameter("--port=$port") }
            options.options.forEach { option -> addParameter(option) }
            withProgress = true
        }.onEach(LogHandlerPublisher(apiModel))
        return waitExitCode(processFlow)
    }

    suspend fun list(): List<TelepresenceObject> {
        val processFlow = telepresenceProcess(message("progress.title.refreshing.list.interceptions.for")) {
            addParameter("list")
        }
        val output = ResultCollector().also { processFlow.collect(it) }.stdOutOrThrow
        // Blank lines are dropped before parsing, so empty output gives whatever
        // parseInterceptionsList returns for an empty list.
        return output.lines()
            .filter { it.isNotBlank() }
            .parseInterceptionsList()
    }

    /**
     * The title is set before the caller's block runs, so a block could still overwrite it.
     */
    private fun telepresenceProcess(title: String, block: FlowProcessBuilder.() -> Unit): Flow<ProcessFlowEvent> {
        return buildProcessFlow(project, toolPath) {
            this.title = title
            this.block()
        }
    }
}
