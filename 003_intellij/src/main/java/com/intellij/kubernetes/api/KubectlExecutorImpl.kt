/*
 * Runs kubectl as a child process for each cluster operation and turns what it prints into a
 * result for the caller. Most public methods choose a kubectl subcommand, an optional progress
 * title, a listener factory that gathers the process output into a typed value, and a command-line
 * adjuster. They funnel through the private helpers get, delete, getLog and getWithTimeOut into
 * execute, which fills in the default kubectl path, input file, configuration path and callbacks
 * before handing off to baseExecute. getVersion instead collects a process flow directly. The
 * suspending calls return once the listener resumes the continuation it was given.
 */
package com.intellij.kubernetes.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessHandler
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.execution.PortForwarding
import com.intellij.kubernetes.view.vfs.KubernetesVfsRoot
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.vfs.VirtualFile

import io.kubernetes.client.common.KubernetesListObject

import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Implements KubectlExecutor for one project; the project feeds the temp input file, the project
 * settings and the StreamProcessListener instances.
 */
internal class KubectlExecutorImpl(
    project: Project
) : KubectlExecutor(project) {

    /**
     * Created once, when the instance is built, and passed to every execute call that keeps the
     * default; config, attach, exec and port-forward pass null instead.
     */
    private val emptyInputPath = KubernetesVfsRoot.getInstance(project).createTempFile("input")
    /**
     * A getter rather than a stored value, so each access looks up the project settings service
     * again; only runPodShell reads it.
     */
    private val apiProjectSettings get() = KubernetesApiProjectSettings.getInstance(project)

    /**
     * Bypasses execute: no context or configuration path is added, and the kubectl path comes from
     * the argument rather than the global setting. The result is read from stdOutOrThrow after the
     * flow has been collected.
     */
    override suspend fun getVersion(kubectlPath: WslOrNativePath): String {
        val collector = ResultCollector()
        buildProcessFlow(project, kubectlPath, versionCommandLine).collect(collector)
        return collector.stdOutOrThrow
    }

    /**
     * Runs with no context, no input file and no configuration path, so the command line holds
     * only what configurationCommandLine builds from the given kubeconfig files.
     */
    override suspend fun getConfiguration(kubeConfigFiles: List<VirtualFile>): String {
        return execute(
            context = null,
            command = "config",
            title = KubernetesBundle.message("KubectlExecutor.getConfiguration.progressTitle"),
            createListener = configurationListenerFactory,
            emptyInputPath = null,
            configurationPath = null,
            adjustCommandLine = configurationCommandLine(kubeConfigFiles)
        )
    }

    override suspend fun <L : KubernetesListObject> list(
        context: Context,
        entity: KubernetesEntity<*, L>,
        namespace: String?
    ): L {
        // assertTrue only reports the misuse through the logger; the listing still runs with
        // whatever namespace was passed.
        logger<KubectlExecutorImpl>().assertTrue(
            entity.isNamespaced || namespace == null,
            "Namespace should not be passed for ${entity.displayableKinds}"
        )
        val title = KubernetesBundle.message("resources.list.progressTitle", entity.displayableKinds)
        // Going through getWithTimeOut means a cluster that does not answer in time surfaces as
        // KubernetesConnectionTimeOutException; the JSON text is then deserialized into the
        // entity's list class.
        val content = getWithTimeOut(context, title, listCommandLineAdjuster(entity, namespace))
        return json.deserialize(content, entity.listType.java)
    }

    override suspend fun read(
        context: Context,
        entity: KubernetesEntity<*, *>,
        name: String,
        namespace: String?
    ): String {
        val title = KubernetesBundle.message("resources.read.progressTitle")
        // Uses the same timed path as list but returns kubectl's text unparsed.
        return getWithTimeOut(context, title, readCommandLine(entity, name, namespace))
    }

    /**
     * Calls execute directly with "describe", keeping the default input file, configuration path
     * and callbacks.
     */
    override suspend fun describe(context: Context, entity: KubernetesEntity<*, *>, name: String, namespace: String?): String {
        return execute(
            context,
            command = "describe",
            title = KubernetesBundle.message("resources.describe.progressTitle", entity.displayableKind),
            createListener = describeListenerFactory,
            adjustCommandLine = describeCommandLine(entity, name, namespace)
        )
    }

    override suspend fun delete(
        context: Context,
        entity: KubernetesEntity<*, *>,
        name: String,
        namespace: String?
    ): String {
        // Uses the private delete helper, so the command line is reported through
        // defaultDeleteOnCommandLine.
        return delete(
            context,
            title = KubernetesBundle.message("resources.delete.progressTitle", entity.displayableKind),
            createListener = deleteListenerFactory,
            adjustCommandLine = deleteCommandLine(entity, name, namespace)
        )
    }

    /**
     * Runs kubectl get with no timeout; output reaches the caller through onOutput as the listener
     * receives it.
     */
    override suspend fun downloadCustomResourceDefinitions(context: Context, onOutput: (String) -> Unit) {
        return get(
            context,
            title = KubernetesBundle.message("custom.resource.definitions.download.progressTitle"),
            createListener = downloadCrdListenerFactory(onOutput),
            adjustCommandLine = downloadCrdCommandLine()
        )
    }

    /**
     * A null title means no progress title; the caller gets the ProcessHandler through
     * onProcessReady and can control the running process.
     */
    override suspend fun streamPodLog(context: Context, namespace: String, name: String, container: String, onProcessReady: (ProcessHandler) -> Unit): Int {
        return getLog(
            context,
            title = null,
            createListener = streamPodLogListenerFactory,
            onProcessReady = onProcessReady,
            adjustCommandLine = streamPodLogCommandLine(namespace, name, container)
        )
    }

    /**
     * Unlike streamPodLog, it has a progress title and keeps getLog's defaultOnProcessReady, so
     * the caller only sees output through onOutput.
     */
    override suspend fun downloadPodLog(context: Context, namespace: String, name: String, container: String, onOutput: (String) -> Unit) {
        return getLog(
            context,
            title = KubernetesBundle.message("KubectlExecutor.download.pod.log.progressTitle"),
            createListener = downloadPodLogListenerFactory(onOutput),
            adjustCommandLine = downloadPodLogCommandLine(namespace, name, container)
        )
    }

    /**
     * Runs under a pty with no input file, as do exec and port-forward; the stdin and tty flags
     * only shape the attach command line.
     */
    override suspend fun attachPodConsole(context: Context, namespace: String, name: String, container: String, stdin: Boolean, tty: Boolean, onProcessReady: (ProcessHandler) -> Unit): Int {
        return execute(
            context = context,
            command = "attach",
            title = null,
            createListener = attachListenerFactory,
            emptyInputPath = null,
            onProcessReady = onProcessReady,
            pty = true,
            adjustCommandLine = attachCommandLine(namespace, name, container, stdin, tty)
        )
    }

    /**
     * The project settings are read at call time and passed to the command-line builder for the
     * exec.
     */
    override suspend fun runPodShell(context: Context, namespace: String, name: String, container: String, onProcessReady: (ProcessHandler) -> Unit): Int {
        return execute(
            context = context,
            command = "exec",
            title = null,
            createListener = runPodShellListenerFactory,
            emptyInputPath = null,
            onProcessReady = onProcessReady,
            pty = true,
            adjustCommandLine = runPodShellCommandLine(namespace, name, container, apiProjectSettings)
        )
    }

    /**
     * Runs under a pty with no input file; the resource type, name, port mapping and namespace all
     * go into the command-line adjuster.
     */
    override suspend fun forwardPortsToPod(
        context: Context,
        namespace: String,
        resourceType: String,
        name: String,
        portForwarding: PortForwarding,
        onProcessReady: (ProcessHandler) -> Unit
    ): Int {
        return execute(
            context = context,
            command = "port-forward",
            title = null,
            createListener = forwardPortsListenerFactory,
            emptyInputPath = null,
            onProcessReady = onProcessReady,
            pty = true,
            adjustCommandLine = forwardPortsCommandLine(resourceType, name, portForwarding, namespace)
        )
    }

    /**
     * Same shape as streamPodLog, but the adjuster targets a deployment and takes no container.
     */
    override suspend fun streamDeploymentLog(context: Context, namespace: String, name: String, onProcessReady: (ProcessHandler) -> Unit): Int {
        return getLog(
            context,
            title = null,
            createListener = streamDeploymentLogListenerFactory,
            onProcessReady = onProcessReady,
            adjustCommandLine = streamDeploymentLogCommandLine(namespace, name)
        )
    }

    /**
     * Titled download of a deployment log, delivered through onOutput.
     */
    override suspend fun downloadDeploymentLog(context: Context, namespace: String, name: String, onOutput: (String) -> Unit) {
        return getLog(
            context,
            title = KubernetesBundle.message("KubectlExecutor.download.deployment.log.progressTitle"),
            createListener = downloadDeploymentLogListenerFactory(onOutput),
            adjustCommandLine = downloadDeploymentLogCommandLine(namespace, name)
        )
    }

    /**
     * Builds a fresh StreamProcessListener for each run and forwards the command line text to the
     * caller's onCommandLine.
     */
    override suspend fun create(context: Context, path: Path, onCommandLine: (String) -> Unit): Int {
        return execute(
            context,
            command = "create",
            title = KubernetesBundle.message("KubectlExecutor.create.progressTitle"),
            createListener = { continuation, process -> StreamProcessListener(continuation, process, project) },
            onCommandLine = onCommandLine,
            adjustCommandLine = createCommandLine(path)
        )
    }

    /**
     * Passes all paths to one kubectl apply, so the files go to a single process.
     */
    override suspend fun apply(context: Context, paths: List<Path>, onCommandLine: (String) -> Unit): Int {
        return execute(
            context,
            command = "apply",
            title = KubernetesBundle.message("KubectlExecutor.apply.progressTitle"),
            createListener = { continuation, process -> StreamProcessListener(continuation, process, project) },
            onCommandLine = onCommandLine,
            adjustCommandLine = applyCommandLine(paths)
        )
    }

    /**
     * Overrides defaultDeleteOnCommandLine with the caller's callback, unlike the single-resource
     * delete.
     */
    override suspend fun delete(context: Context, paths: List<Path>, onCommandLine: (String) -> Unit): Int {
        return delete(
            context,
            title = KubernetesBundle.message("KubectlExecutor.delete.progressTitle"),
            createListener = { continuation, process -> StreamProcessListener(continuation, process, project) },
            onCommandLine = onCommandLine,
            adjustCommandLine = deletePathsCommandLine(paths)
        )
    }

    /**
     * The context is passed both to execute and to downloadOpenApiCommandLine, so the adjuster can
     * depend on it.
     */
    override suspend fun downloadOpenApi(context: Context, onOutput: (String) -> Unit) {
        return get(
            context,
            title = KubernetesBundle.message("KubectlExecutor.downloadOpenApi.progressTitle"),
            createListener = downloadOpenApiListenerFactory(onOutput),
            adjustCommandLine = downloadOpenApiCommandLine(context)
        )
    }

    /**
     * Fixes the subcommand to "get" and keeps every other execute default; the title is required
     * here.
     */
    private suspend fun <T : Any> get(
        context: Context?,
        title: String,
        createListener: (CancellableContinuation<T>, ProcessHandler) -> BaseResultProcessListener<T>,
        adjustCommandLine: GeneralCommandLine.() -> Unit
    ): T =
        execute(context,
            command = "get",
            title = title,
            createListener = createListener,
            adjustCommandLine = adjustCommandLine)

    /**
     * Requires a BaseOutputProcessListener and reports the command line through
     * defaultDeleteOnCommandLine unless the caller overrides it.
     */
    private suspend fun <T : Any> delete(
        context: Context?,
        title: String,
        createListener: (CancellableContinuation<T>, ProcessHandler) -> BaseOutputProcessListener<T>,
        onCommandLine: (String) -> Unit = defaultDeleteOnCommandLine,
        adjustCommandLine: GeneralCommandLine.() -> Unit
    ): T =
        execute(
            context,
            command = "delete",
            title = title,
            createListener = createListener,
            onCommandLine = onCommandLine,
            adjustCommandLine = adjustCommandLine
        )

    /**
     * Title may be null; the process-ready callback defaults to defaultOnProcessReady rather than
     * execute's default.
     */
    private suspend fun <T : Any> getLog(
        context: Context?,
        title: String?,
        createListener: (CancellableContinuation<T>, ProcessHandler) -> BaseProcessListener<T>,
        onProcessReady: (ProcessHandler) -> Unit = defaultOnProcessReady,
        adjustCommandLine: GeneralCommandLine.() -> Unit = defaultGetLogAdjustCommandLine
    ): T =
        execute(context,
            command = "logs",
            title = title,
            createListener = createListener,
            onProcessReady = onProcessReady,
            adjustCommandLine = adjustCommandLine)

    /**
     * Wraps a get in a coroutine timeout and, on expiry, attaches the process's error output to
     * the exception it throws.
     */
    private suspend fun getWithTimeOut(
        context: Context?,
        title: String,
        adjustCommandLine: GeneralCommandLine.() -> Unit
    ): String {
        // createListener is derived from processRef, and the catch block reads the listener back
        // from processRef to reach its error output.
        val processRef = AtomicReference<ResultProcessListener>()
        val createListener = processRef.processListenerWithState()
        try {
            // withTimeout takes milliseconds, so the registry integer is used as a millisecond
            // count; for example, 30000 gives a 30-second limit.
            val timeoutMs = RegistryManager.getInstance().intValue("kubernetes.cluster.connection.timeout").toLong()
            // When the limit is hit, withTimeout cancels the get and throws
            // TimeoutCancellationException, caught below.
            return withTimeout(timeoutMs) {
                get(context, title = title, createListener = createListener, adjustCommandLine = adjustCommandLine)
            }
        } catch (e: TimeoutCancellationException) {
            // report what the process wrote to its error channel before the timeout
            val listener = processRef.get() ?: throw e
            // If no listener was stored before the timeout, the original exception is rethrown;
            // otherwise it becomes the cause of a KubernetesConnectionTimeOutException carrying
            // the error channel text.
            throw KubernetesConnectionTimeOutException(listener.errorChannelOutput, e)
        }
    }

    /**
     * Common path for all kubectl runs except getVersion. Defaults are evaluated per call, so a
     * changed global kubectl path applies to the next run. The same kubectlPath is passed both to
     * baseExecute and to executeCommandLineAdjuster, which combines the configuration path,
     * context, subcommand and the caller's adjuster into one prepareCommand.
     */
    private suspend fun <T : Any> execute(
        context: Context?,
        command: String,
        title: String?,
        createListener: (CancellableContinuation<T>, ProcessHandler) -> BaseProcessListener<T>,
        kubectlPath: WslOrNativePath = KubernetesApiGlobalSettings.getInstance().kubectlPath,
        emptyInputPath: Path? = this.emptyInputPath,
        configurationPath: Path? = this.configurationPath,
        onCommandLine: (String) -> Unit = defaultExecuteOnCommandLine,
        onProcessReady: (ProcessHandler) -> Unit = defaultExecuteOnProcessReady,
        pty: Boolean = false,
        adjustCommandLine: GeneralCommandLine.() -> Unit
    ): T =
        baseExecute(
            kubectlPath = kubectlPath,
            emptyInputPath = emptyInputPath,
            progressTitle = title,
            createListener = createListener,
            onCommandLine = onCommandLine,
            onProcessReady = onProcessReady,
            pty = pty,
            prepareCommand = executeCommandLineAdjuster(
                configurationPath = configurationPath,
                context = context,
                command = command,
                adjustCommandLine = adjustCommandLine,
                kubectlPath = kubectlPath
            )
        )

}
