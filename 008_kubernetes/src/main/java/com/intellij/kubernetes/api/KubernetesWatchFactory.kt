package com.intellij.kubernetes.api

import com.google.gson.reflect.TypeToken
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.http.HttpMethod
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.util.Watch
import java.net.ConnectException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal object KubernetesWatchFactory {

  internal fun <L : KubernetesListObject, T : KubernetesObject> getHttpRequestBuilder(apiModel: KubernetesApiModel, entity: KubernetesEntity<T, L>, useProxy: Boolean, watch: Boolean): HttpRequestBuilder {
    // check throws IllegalStateException when useProxy is false, because only the proxy path
    // exists.
    check(useProxy)
    return createKubernetesHttpRequestBuilderWithProxy(apiModel, entity, watch).apply {
      timeout {
        // Requests from this method and the access review get a 3000 ms limit; createResourceWatch
        // builds its request without this limit.
        requestTimeoutMillis = 3000
      }
    }
  }

  private fun <L : KubernetesListObject, T : KubernetesObject> createKubernetesHttpRequestBuilderWithProxy(apiModel: KubernetesApiModel, entity: KubernetesEntity<T, L>, watch: Boolean): HttpRequestBuilder {
    val (queryParams, headerParams) = prepareParams()
    // The segments are joined with a leading slash and a suffix from the registry, which falls
    // back to "/" when empty. For example, segments api, v1 and pods with an empty setting give
    // "/api/v1/pods/".
    val path = entity
      .apiPathSegments(apiModel.namespaceForRequest)
      .joinToString("/",
                    prefix = "/",
                    postfix = Registry.stringValue("kubernetes.cluster.watch.url.suffix").ifEmpty { "/" })

    return buildKtorRequest(path, HttpMethod.Get, queryParams.toMutableList(), headerParams, "http://127.0.0.1:" + apiModel.proxy.proxyPort).apply {
      // The Boolean becomes the query value "true" or "false", which decides between a watch
      // stream and a single list response.
      parameter("watch", watch.toString().lowercase())
    }
  }

  private fun prepareParams(): Pair<List<io.kubernetes.client.openapi.Pair>, Map<String, String>> {
    // The single timeoutSeconds entry is turned into the client library's Pair type, with its
    // value converted to a string by parameterToString.
    val queryParams = mapOf(
      "timeoutSeconds" to 0
    ).map { io.kubernetes.client.openapi.Pair(it.key, ApiClientTools.parameterToString(it.value)) }
    // Both media types are offered, so the same headers serve plain list reads and watch streams.
    val accepts = arrayOf("application/json", "application/json;stream=watch")
    val headerParams = mapOf(
      "Accept" to ApiClientTools.selectHeaderAccept(accepts),
      "Content-Type" to ApiClientTools.selectHeaderContentType(arrayOf()),
    )
    return Pair(queryParams, headerParams)
  }

  internal fun getHttpRequestSelfSubjectAccessReviewBuilder(apiModel: KubernetesApiModel, resource: String): HttpRequestBuilder {
    //language=json
    val postBody = """
        {
            "apiVersion": "authorization.k8s.io/v1",
            "kind": "SelfSubjectAccessReview",
            "spec": {
                "resourceAttributes": {
                    "namespace": "${apiModel.namespaceForRequest}",
                    "verb": "get",
                    "resource": "$resource"
                }
            }
        }
    """.trimIndent()
    val headerParams = mapOf(
      "Accept" to ApiClientTools.selectHeaderAccept(arrayOf("application/json")),
      "Content-Type" to "application/json"
    )
    // The POST asks whether the current user may "get" the given resource in the request
    // namespace. It sends no query parameters, only the JSON body.
    return buildKtorRequest("/apis/authorization.k8s.io/v1/selfsubjectaccessreviews", HttpMethod.Post, mutableListOf(),
                            headerParams, "http://127.0.0.1:" + apiModel.proxy.proxyPort, postBody).apply {
      timeout {
        requestTimeoutMillis = 3000
      }
    }
  }

  fun <T : KubernetesObject> createResourceWatch(entity: KubernetesEntity<T, *>, apiModel: KubernetesApiModel): KubernetesKtorWatch<T> {
    // The token describes Watch.Response of the entity class, so each streamed event decodes into
    // that entity's type.
    val typeToken = TypeToken.getParameterized(Watch.Response::class.java, entity.type.java)
    check(apiModel.proxy.proxyIsRunning)
    val builder = createKubernetesHttpRequestBuilderWithProxy(apiModel, entity, true)
    return createKtorWatch(typeToken!!, apiModel, builder)
  }

  private fun <T : KubernetesObject> createKtorWatch(typeToken: TypeToken<*>, apiModel: KubernetesApiModel, builder: HttpRequestBuilder): KubernetesKtorWatch<T> {
    val httpClient = apiModel.ktorClient
    return KubernetesKtorWatch(
      apiModel.coroutineScope,
      httpClient,
      builder,
      typeToken
    )
  }

  internal fun <T : KubernetesObject, L : KubernetesListObject> createResourceReader(entity: KubernetesEntity<T, L>, apiModel: KubernetesApiModel): Channel<L> {
    check(apiModel.proxy.proxyIsRunning)
    val builder = createKubernetesHttpRequestBuilderWithProxy(apiModel, entity, false)
    // Here the token is for the list type, so the reader decodes whole list objects rather than
    // watch events.
    val typeToken = TypeToken.get(entity.listType.java)
    return createKtorRequestReader(typeToken!!, apiModel, builder, apiModel.coroutineScope)
  }


  private fun <T : KubernetesObject, L : KubernetesListObject> createKtorRequestReader(typeToken: TypeToken<*>, apiModel: KubernetesApiModel, builder: HttpRequestBuilder, coroutineScope: CoroutineScope): Channel<L> {
    val httpClient = apiModel.ktorClient
    // The channel is returned at once and filled later by the launched coroutine, so callers
    // receive from it while the request is still running.
    return Channel<L>(Channel.BUFFERED)
      .apply {
        // The work runs in the model's coroutine scope, so cancelling that scope also cancels the
        // read.
        coroutineScope.launch {
          httpClient.prepareRequest(builder).execute { response ->
            try {
              logger<KubernetesKtorWatch<*>>().info("Connected to " + builder.url)
              // Each decoded object goes into this channel, and a new JSON instance is used for
              // each reader.
              readHttpResponsesToChannel(response, JSON(), typeToken, this@apply)
            }
            catch (e: ConnectException) {
              // an unreachable cluster is reported with its own exception type
              if (e.message?.startsWith("Failed to connect") == true) {
                this@apply.close(FailedToConnectException(e))
              }
              else {
                this@apply.close(e)
              }
              // The exception is logged only after the channel has been closed with its cause.
              logger<KubernetesKtorWatch<*>>().info(e.message ?: e.javaClass.name)
            }
            finally {
              // The response is cancelled and the channel closed on every exit, including
              // normal completion, so readers see the channel end even when no exception was
              // thrown; a channel already closed with an exception keeps that cause.
              response.cancel()
              this@apply.close()
              logger<KubernetesKtorWatch<*>>().info("Cancel HTTP response to url: " + builder.url)
            }
          }
        }
      }
  }
}
