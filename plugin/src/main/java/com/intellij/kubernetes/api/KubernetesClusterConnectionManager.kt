/*
 * Connects a KubernetesApiModel to its cluster by launching a kubectl proxy job and probing it
 * with REST requests. tryConnectToCluster moves clusterStatus from NotConnected (or
 * FailedToConnect) to Connecting, then processTryConnectingToCluster either probes an already
 * starting proxy or calls tryLaunchProxy, which creates a lazy proxy job, swaps proxyStatus from
 * ProxyStopped to ProxyStarting and starts it. checkIfProxyStartedSuccessfully sends self subject
 * access reviews until one succeeds and turns ProxyStarting into ProxyRunning, and the result sets
 * clusterStatus to Connected or FailedToConnect. The proxy job's finally block always resets
 * proxyStatus to ProxyStopped.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.actions.saveClusterConnectionToSetting
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.ApiException
import io.kubernetes.client.openapi.models.V1SelfSubjectAccessReview
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

object KubernetesClusterConnectionManager {

  /**
   * Tries to connect to cluster given by [apiModel]'s *context name*.
   */
  suspend fun tryConnectToCluster(apiModel: KubernetesApiModel) {
    saveClusterConnectionToSetting(apiModel)
    KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(apiModel.project, "watch-api-connect-cluster")
    withContext(Dispatchers.Default) {
      // Clears an earlier failure so that a retry can pass the next compare-and-set; a Connected
      // or Connecting status is left untouched.
      apiModel.clusterStatus.compareAndSet(KubernetesApiModel.FailedToConnect, KubernetesApiModel.NotConnected)
      val status = KubernetesApiModel.Connecting()
      // Only the caller that wins the swap from NotConnected to Connecting goes on, so concurrent
      // calls cannot run two connection attempts.
      if (!apiModel.clusterStatus.compareAndSet(KubernetesApiModel.NotConnected, status)) {
        // Cluster is connected or during connecting
        return@withContext
      }
      apiModel.processTryConnectingToCluster()
    }
  }

  /**
   * Finishes an attempt already in Connecting status; with tryUseStartingProxy set and a
   * ProxyStarting status it only probes that existing job instead of launching another proxy.
   */
  internal suspend fun KubernetesApiModel.processTryConnectingToCluster(
    tryUseStartingProxy: Boolean = false
  ) {
    // Returns without effect when the status was changed elsewhere meanwhile, so this attempt
    // never overwrites another state.
    if (clusterStatus.value !is KubernetesApiModel.Connecting) return

    val starting = proxy.proxyStatus.value as? ProxyStarting
    val proxyJob = starting?.job

    val connected = if (tryUseStartingProxy && proxyJob != null) {
      checkIfProxyStartedSuccessfully(this, proxyJob, consoleLogger())
    }
    else {
      tryEstablishConnectionWithCluster()
    }
    if (connected) {
      // check throws IllegalStateException if the status left Connecting while the proxy was being
      // started or probed.
      check(
        clusterStatus.compareAndSet(
          KubernetesApiModel.Connecting(),
          KubernetesApiModel.Connected
        )
      )
      (proxy.proxyStatus.value as? ProxyRunning)?.job?.invokeOnCompletion {
        // When the running proxy job ends, the cluster drops back to NotConnected, but only if it
        // is still Connected at that moment.
        clusterStatus.compareAndSet(KubernetesApiModel.Connected, KubernetesApiModel.NotConnected)
      }
      KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(project, "watch-api-connect-cluster-success")
    }
    else {
      // FailedToConnect is later turned back into NotConnected by tryConnectToCluster, which is
      // what makes a retry possible.
      disconnectCluster(KubernetesApiModel.FailedToConnect)
      KubernetesUsageTriggerCollector.WATCH_API_ACTION_TRIGGERED.log(project, "watch-api-connect-cluster-failed")

      // Show hint about not installed plugins
      val configuration = apiProvider.actualState.configuration
      val kubeConfig = configuration?.kubeConfig // sometimes Configuration is null
      if (kubeConfig != null) {
        // Finds the kubeconfig context entry whose name equals currentContext and reads its user
        // name; if no user is named, every user in the kubeconfig is checked for auth plugins.
        val contexts = kubeConfig.contexts.filterIsInstance<Map<*, *>>()
        val context = contexts.firstOrNull { it["name"] == currentContext }
        val contextMap = context?.get("context") as? Map<*, *>
        val usersNameInContext = contextMap?.get("user")

        val user = if (usersNameInContext != null) {
          kubeConfig.users.filterIsInstance<Map<*, *>>().filter { it["name"] == usersNameInContext }
        }
        else {
          kubeConfig.users
        }

        val kubeCtl = KubectlExecutor.getInstanceAsync(project)
        val foundPlugins = kubeCtl.getInstalledPlugins(currentContextObject)
        val requiredPlugins = detectNotInstalledAuthPluginsInConfig(user)
        // A required plugin counts as installed when any plugin name reported by kubectl starts
        // with its pluginNameAsInKubectl, so names with extra suffixes still match.
        val notInstalledPlugins = requiredPlugins.filter { requiredPlugin ->
          foundPlugins.none { it.startsWith(requiredPlugin.pluginNameAsInKubectl) }
        }
        if (notInstalledPlugins.isNotEmpty()) {
          consoleLogger().publishIdeProcessLog(KubernetesBundle.message(
            "KubernetesApiProvider.required.plugins.message.text",
            notInstalledPlugins.joinToString { it.pluginName }
          ))
          LOG.info(
            "Some plugins required for authentication are not found: ${notInstalledPlugins}\nFound plugins: $foundPlugins\nRequired plugins: $requiredPlugins"
          )
        }
      }
    }
  }

  private suspend fun KubernetesApiModel.tryEstablishConnectionWithCluster(): Boolean {
    LOG.info("Trying to connect cluster ${currentContext}...")
    // Resources for watching are prepared before the proxy is launched.
    prepareResourcesForWatching()
    consoleLogger().publishIdeProcessLog("Trying to connect cluster ${currentContext}...")
    return tryLaunchProxy(this)
  }

  /**
   * Starts proxy process in background and awaits it to become usable within the configured timeout.
   * Returns false if the proxy did not start in time.
   */
  internal suspend fun tryLaunchProxy(apiModel: KubernetesApiModel): Boolean {
    var proxyJob: Job? = null
    // The advanced setting is in seconds, so 30 becomes 30000 ms; the whole launch and probing
    // below must fit in this limit.
    val timeoutInMillis = AdvancedSettings.getInt("kubernetes.connect.cluster.timeout.seconds").toLong() * 1000
    try {
      return withTimeout(timeoutInMillis) {
        // An already running proxy is reused and counts as success without creating a job.
        if (apiModel.proxy.proxyIsRunning) return@withTimeout true
        val logPublisher = apiModel.consoleLogger()
        logPublisher.publishIdeProcessLog("Starting proxy with cluster ${apiModel.currentContext}...")
        // The job is copied to the outer variable so the timeout handler below can cancel it.
        val job = apiModel.createLazyLaunchProxy(logPublisher).also { /* assign to parent scope */ proxyJob = it }
        // The provider's configuration must be ready before the proxy job is started.
        apiModel.apiProvider.awaitStateConfigured()
        // Only the caller that moves ProxyStopped to ProxyStarting starts the lazy job; otherwise
        // it stays unstarted, and a warning is logged only when no proxy is running.
        when (apiModel.proxy.proxyStatus.compareAndSet(ProxyStopped, ProxyStarting(job))) {
          true -> job.start()
          false -> if (!apiModel.proxy.proxyIsRunning) {
            logger<KubernetesApiProvider>().warn(
              "Cannot launch proxy, apiModel is valid: ${apiModel.isValid()}, current proxy status is: ${apiModel.proxy.proxyStatus.value}"
            )
          }
        }

        val proxyStartedSuccessfully = checkIfProxyStartedSuccessfully(apiModel, job, logPublisher)
        // Cancelling the job makes its finally block set proxyStatus back to ProxyStopped.
        if (!proxyStartedSuccessfully) job.cancel("Proxy is not helpful")
        proxyStartedSuccessfully
      }
    }
    catch (e: TimeoutCancellationException) {
      // proxyJob is still null if the timeout hit before the job was created.
      proxyJob?.cancel(e)
      return false
    }
  }

  /** Creates a lazily started proxy job which sets [KubernetesApiModel.proxy] status to stopped when it ends */
  private fun KubernetesApiModel.createLazyLaunchProxy(logPublisher: LogHandlerPublisher): Job =
    coroutineScope.launch(start = CoroutineStart.LAZY) {
      try {
        val kubeCtl = KubectlExecutor.getInstanceAsync(project)
        // Suspends until the kubectl proxy process exits and yields its exit code; 130 is logged
        // at info level, any other code as a warning.
        val exitCode = kubeCtl.runProxyForContextOnPort(currentContextObject, proxy.proxyPort)
        when (exitCode) {
          130 -> logger<KubernetesApiProvider>().info("Proxy with cluster <${currentContextObject.name}> was stopped by ")
          else -> logger<KubernetesApiProvider>().warn("Proxy with cluster <${currentContextObject.name}> was stopped with exit code $exitCode")
        }
      }
      catch (e: Throwable) {
        // Throwable is caught, so cancellation from tryLaunchProxy ends the job quietly at info
        // level while other errors are logged as warnings.
        when (e) {
          is CancellationException -> logger<KubernetesApiProvider>().info("Proxy for cluster ${currentContextObject.name} was stopped with Exception:", e)
          else -> logger<KubernetesApiProvider>().warn("Proxy for cluster ${currentContextObject.name} was stopped with Exception:", e)
        }
      }
      finally {
        // Runs on every exit, cancellation included, so the next launch can again swap from
        // ProxyStopped to ProxyStarting.
        proxy.proxyStatus.value = ProxyStopped
        logPublisher.publishIdeProcessLog("Proxy with cluster $currentContext was stopped")
      }
    }

  /** Repeatedly sends a self subject access review request until the proxy is running or attempts run out,
   * returns whether the proxy started. Publishes the last failure to [logPublisher] */
  private suspend fun checkIfProxyStartedSuccessfully(
    apiModel: KubernetesApiModel,
    proxyJob: Job,
    logPublisher: LogHandlerPublisher
  ): Boolean = withContext(Dispatchers.IO) {
    // Keeps the last response so the failure can be reported once the attempts run out.
    var lastState: RestApiResponse<*>? = null
    // Attempts and the delay between them come from the registry; with 10 attempts and a delay of
    // 500, probing waits about 5000 ms in addition to request time.
    repeat(RegistryManager.getInstance().intValue("kubernetes.cluster.retry.connect.attempts")) {
      if (apiModel.proxy.proxyIsRunning) return@withContext true

      lastState = makeRestApiSubjectAccessRequest(apiModel, KubernetesEntity.Pod)
      // Success needs both a successful review and this call winning the swap from ProxyStarting
      // to ProxyRunning for this exact job.
      if (
        lastState is SuccessRestApiResponse<*>
        && apiModel.proxy.proxyStatus.compareAndSet(ProxyStarting(proxyJob), ProxyRunning(proxyJob))
      ) {
        logger<KubernetesApiProvider>().info("Proxy to context ${apiModel.currentContextObject.name} was started")
        return@withContext true
      }

      // The delay also follows the final failed attempt, before the failure is reported.
      delay(RegistryManager.getInstance().intValue("kubernetes.cluster.retry.connect.delay").toLong())
    }

    (lastState as? FailRestApiResponse<*>)?.let { response ->
      val httpRequestBuilder = response.httpRequestBuilder
      val request = "HTTP GET request to <${httpRequestBuilder?.url}>"
      val httpResponse = response.httpResponse
      val exception = response.exception
      // A server response is reported in preference to an exception; when neither is set nothing
      // is published.
      when {
        httpResponse != null -> logPublisher.publishIdeProcessLog("$request fails; Server respond: $httpResponse")
        exception != null -> logPublisher.publishIdeProcessLog("$request fails with exception: $exception")
      }
    }
    return@withContext false
  }

  // The request is successful if the response body is a list object with a resource version
  @RequiresBackgroundThread
  suspend fun <T : KubernetesObject, L : KubernetesListObject> makeRestApiRequest(
    apiModel: KubernetesApiModel,
    entity: KubernetesEntity<T, L>,
    useProxy: Boolean,
    watch: Boolean = false,
  ): RestApiResponse<T> {
    // Errors while building the request are wrapped in an ApiException and reported without a
    // request builder.
    val httpRequestBuilder = try {
      KubernetesWatchFactory.getHttpRequestBuilder(apiModel, entity, useProxy, watch)
    }
    catch (e: Throwable) {
      return FailRestApiResponse<T>(null, null, ApiException(e))
    }

    // Only IOException becomes a failure here; any other exception from execute propagates to the
    // caller.
    val httpResponse = try {
      HttpStatement(httpRequestBuilder, apiModel.ktorClient).execute()
    }
    catch (e: IOException) {
      return FailRestApiResponse<T>(httpRequestBuilder, null, e)
    }

    val listObject = try {
      val responseBody = httpResponse.bodyAsText()
      // The !! turns a null deserialization result into an exception that the catch below reports
      // as a failure.
      json.deserialize<KubernetesListObject>(responseBody, entity.listType.java)!!
    }
    catch (e: Exception) {
      return FailRestApiResponse<T>(httpRequestBuilder, null, e)
    }
    // A list without a resourceVersion fails with the response attached but no exception.
    if (listObject.metadata.resourceVersion == null) {
      // Theoretically impossible case
      return FailRestApiResponse<T>(httpRequestBuilder, httpResponse, null)
    }

    // Success carries no data; callers only learn that the request worked.
    return SuccessRestApiResponse()
  }

  // The request is successful if the self subject access review response has an "allowed" status
  @RequiresBackgroundThread
  suspend fun <T : KubernetesObject, L : KubernetesListObject> makeRestApiSubjectAccessRequest(
    apiModel: KubernetesApiModel,
    entity: KubernetesEntity<T, L>
  ): RestApiResponse<T> {
    val httpRequestBuilder = try {
      // Builds a self subject access review for the entity's resources, so the probe checks that
      // the proxy forwards an authorized API call.
      KubernetesWatchFactory.getHttpRequestSelfSubjectAccessReviewBuilder(apiModel, entity.resources)
    }
    catch (e: Throwable) {
      return FailRestApiResponse<T>(null, null, ApiException(e))
    }

    val httpResponse = try {
      HttpStatement(httpRequestBuilder, apiModel.ktorClient).execute()
    }
    catch (e: IOException) {
      return FailRestApiResponse<T>(httpRequestBuilder, null, e)
    }

    try {
      val responseBody = httpResponse.bodyAsText()
      val obj = json.deserialize<V1SelfSubjectAccessReview>(responseBody, V1SelfSubjectAccessReview::class.java)!!
      // Success only needs status.allowed to be present, true or false; a review without it fails
      // with an Access denied ApiException.
      if (obj.status?.allowed != null) {
        return SuccessRestApiResponse()
      }
      return FailRestApiResponse<T>(httpRequestBuilder, httpResponse, ApiException("Access denied"))
    }
    catch (e: Exception) {
      // Parsing errors keep the response so the server's answer can still be shown.
      return FailRestApiResponse<T>(httpRequestBuilder, httpResponse, e)
    }
  }

  /** Result of a REST API request */
  sealed class RestApiResponse<T : KubernetesObject>
  class SuccessRestApiResponse<T : KubernetesObject> : RestApiResponse<T>()
  /**
   * Fields are filled as far as the request got: builder null when the request could not be built,
   * response null when no response was received or its body could not be read.
   */
  data class FailRestApiResponse<T : KubernetesObject>(
    val httpRequestBuilder: HttpRequestBuilder?,
    val httpResponse: HttpResponse?,
    val exception: Exception?
  ) : RestApiResponse<T>()
}

/**
 * Every Ktor timeout is set to Long.MAX_VALUE, so a connection attempt is bounded only by the
 * withTimeout in tryLaunchProxy.
 */
fun createKtorClient(): HttpClient = HttpClient(CIO) {
  // all timeouts are effectively disabled
  install(HttpTimeout) {
    requestTimeoutMillis = Long.MAX_VALUE
    connectTimeoutMillis = Long.MAX_VALUE
    socketTimeoutMillis = Long.MAX_VALUE
  }
}
