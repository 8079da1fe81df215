/*
 * Runs kubectl as a separate OS process for each request and reports results through callbacks
 * rather than return values. The public methods pick a kubectl subcommand ("config", "get", "logs"
 * or "apply"). The private list/read/get helpers add the flags and output format that "get" needs,
 * and the two execute overloads build the command line, attach a listener and start the process.
 * ResultProcessListener collects all output and reports once when the process exits, while
 * StreamProcessListener passes each chunk on as it arrives. Each public method returns a lambda
 * that detaches the listener and kills the process, so a caller can cancel a running command.
 */
package com.intellij.kubernetes.client.api

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key
import io.kubernetes.client.openapi.JSON

class KubectlExecutor {

  /**
   * Shared by every list call to turn kubectl's JSON stdout into returnType.
   */
  val json: JSON = JSON()

  /**
   * Uses the execute overload without a configuration path, so no --kubeconfig flag is passed and
   * kubectl's default config lookup applies; --minify keeps only the current context and --flatten
   * inlines referenced files.
   */
  fun getConfiguration(onFailure: (Throwable) -> Unit, onSuccess: (String) -> Unit): () -> Unit  {
    return execute(
      "config",
      ResultProcessListener(onFailure, onSuccess)) {
      it.addParameters("view", "--minify=true", "--flatten=true")
    }
  }
  
  fun <T> list(
    configurationPath: String,
    resources: String,
    returnType: Class<T>,
    onFailure: (Throwable) -> Unit,
    onSuccess: (T) -> Unit): () -> Unit {
    return list(
      configurationPath,
      resources,
      returnType,
      onFailure,
      onSuccess) { }
  }
  
  fun <T> listNamespaced(
    configurationPath: String,
    resources: String,
    namespace: String?,
    returnType: Class<T>,
    onFailure: (Throwable) -> Unit,
    onSuccess: (T) -> Unit): () -> Unit {
    return list(
      configurationPath,
      resources,
      returnType,
      onFailure,
      onSuccess) {
      // A null namespace lists across all namespaces; "default" becomes --namespace=default.
      it.addParameter(namespace?.let { toNamespaceParameter(namespace) } ?: "--all-namespaces=true")
    }
  }

  fun read(
    configurationPath: String,
    resource: String,
    name: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (String) -> Unit): () -> Unit {
    return read(
      configurationPath,
      resource,
      name,
      onFailure,
      onSuccess) { }
  }

  fun readNamespaced(
    configurationPath: String,
    resource: String,
    namespace: String,
    name: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (String) -> Unit): () -> Unit {
    return read(
      configurationPath,
      resource,
      name,
      onFailure,
      onSuccess) { it.addParameter(toNamespaceParameter(namespace)) }
  }

  fun streamPodLog(
    configurationPath: String,
    namespace: String,
    name: String,
    container: String,
    onOutput: (String) -> Unit,
    onError: (String) -> Unit,
    onTerminated: () -> Unit): () -> Unit {
    return execute(
      "logs",
      configurationPath,
      StreamProcessListener(onOutput, onError, onTerminated)) {
      // --follow keeps the process alive until the log stream ends or the returned lambda kills
      // it, so output arrives in many onOutput calls.
      it.addParameters(name, "--container=$container", toNamespaceParameter(namespace), "--follow=true")
    }
  }
  
  fun apply(
    configurationPath: String,
    filename: String,
    onCommandLine: (String) -> Unit,
    onOutput: (String) -> Unit,
    onError: (String) -> Unit,
    onTerminated: () -> Unit): () -> Unit {
    // onCommandLine gets the fully assembled command text before the process starts.
    return execute(
      "apply",
      configurationPath,
      StreamProcessListener(onOutput, onError, onTerminated),
      onCommandLine) {
      it.addParameter("--filename=$filename")
    }
  }
  
  private fun <T> list(
    configurationPath: String,
    resources: String,
    returnType: Class<T>,
    onFailure: (Throwable) -> Unit,
    onSuccess: (T) -> Unit,
    adjustCommandLine: (GeneralCommandLine) -> Unit): () -> Unit {
    val outputFormat = "json"
    // Parse errors, and any exception thrown by onSuccess itself, are passed to onFailure instead
    // of escaping from the listener callback.
    val onSuccessWrapper: (String) -> Unit = {
      try {
        onSuccess(json.deserialize(it, returnType))
      } catch (t: Throwable) {
        onFailure(t)
      }
    }
    return get(
      configurationPath,
      resources,
      outputFormat,
      onFailure,
      onSuccessWrapper,
      adjustCommandLine)
  }

  private fun read(
    configurationPath: String,
    resource: String,
    name: String,
    onFailure: (Throwable) -> Unit,
    onSuccess: (String) -> Unit,
    adjustCommandLine: (GeneralCommandLine) -> Unit): () -> Unit {
    val outputFormat = "yaml"
    // The name goes after get's own flags, so readNamespaced("c", "pods", "ns", "p1") runs:
    // kubectl get --kubeconfig=c pods --request-timeout=10s --output=yaml p1 --namespace=ns.
    return get(
      configurationPath,
      resource,
      outputFormat,
      onFailure,
      onSuccess) { line ->
      line.addParameter(name)
      adjustCommandLine(line)
    }
  }
  
  private fun get(
    configurationPath: String,
    resource: String,
    outputFormat: String, // yaml, json
    onFailure: (Throwable) -> Unit,
    onSuccess: (String) -> Unit,
    adjustCommandLine: (GeneralCommandLine) -> Unit = {}): () -> Unit {
    return execute(
      "get",
      configurationPath,
      ResultProcessListener(onFailure, onSuccess)) {
      // The resource must come right after the subcommand; the timeout limits how long kubectl
      // waits on the server.
      it.addParameters(
        resource,
        "--request-timeout=10s",
        "--output=$outputFormat")
      adjustCommandLine(it)
    }
  }

  private fun execute(
    command: String,
    configurationPath: String,
    listener: ProcessListener,
    onCommandLine: (String) -> Unit = {},
    adjustCommandLine: (GeneralCommandLine) -> Unit): () -> Unit {
    // --kubeconfig is added before adjustCommandLine runs, so it always directly follows the
    // subcommand.
    val line = GeneralCommandLine()
      .withExePath("kubectl")
      .withParameters(command)
      .apply { addParameter("--kubeconfig=$configurationPath") }
    adjustCommandLine(line)
    val handler = OSProcessHandler(line)
    // Read after the handler is created, so it includes every parameter added by
    // adjustCommandLine.
    val commandLine = handler.commandLine
    onCommandLine(commandLine)
    // The listener is attached before startNotify so no early output or a fast exit is missed.
    handler.addProcessListener(listener)
    handler.startNotify()
    // The listener is removed before the process is destroyed, so a cancelled command should not
    // trigger its success, failure or termination callbacks.
    return {
      handler.removeProcessListener(listener)
      handler.destroyProcess()
    }
  }

  /**
   * Same as the overload above but with no --kubeconfig flag; only getConfiguration uses it.
   */
  private fun execute(
    command: String,
    listener: ProcessListener,
    onCommandLine: (String) -> Unit = {},
    adjustCommandLine: (GeneralCommandLine) -> Unit): () -> Unit {
    val line = GeneralCommandLine()
      .withExePath("kubectl")
      .withParameters(command)
    adjustCommandLine(line)
    val handler = OSProcessHandler(line)
    val commandLine = handler.commandLine
    onCommandLine(commandLine)
    handler.addProcessListener(listener)
    handler.startNotify()
    return {
      handler.removeProcessListener(listener)
      handler.destroyProcess()
    }
  }

  private fun toNamespaceParameter(namespace: String) =
    "--namespace=$namespace"

  /**
   * Buffers stdout and stderr separately and reports once. Exit code 0 passes all stdout to
   * onSuccess; any other code discards stdout and wraps the stderr text in RequestFailedException.
   * Output types other than stdout and stderr are ignored.
   */
  private class ResultProcessListener(
    private val onFailure: (Throwable) -> Unit,
    private val onSuccess: (String) -> Unit) : ProcessAdapter() {
    private val output = StringBuilder()
    private val error = StringBuilder()

    override fun processTerminated(event: ProcessEvent) {
      if (event.exitCode == 0)
        onSuccess(output.toString())
      else
        onFailure(RequestFailedException(error.toString()))
    }

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      if (outputType == ProcessOutputType.STDOUT) output.append(event.text) else
        if (outputType == ProcessOutputType.STDERR) error.append(event.text)
    }
  }

  private class RequestFailedException(message: String): Exception(message)

  /**
   * Forwards each text chunk unbuffered and calls onTerminated on exit whatever the exit code,
   * leaving errors to be seen through onError.
   */
  private class StreamProcessListener(
    private val onOutput: (String) -> Unit,
    private val onError: (String) -> Unit,
    private val onTerminated: () -> Unit) : ProcessAdapter() {

    override fun processTerminated(event: ProcessEvent) {
      onTerminated()
    }

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      if (outputType == ProcessOutputType.STDOUT) onOutput(event.text) else
        if (outputType == ProcessOutputType.STDERR) onError(event.text)
    }
  }
}
