package com.intellij.kubernetes.api

import com.google.gson.reflect.TypeToken

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.util.Watch

object KubernetesWatchFactory {

  internal fun <L : KubernetesListObject, T : KubernetesObject> getHttpRequestBuilder(
    apiModel: KubernetesApiModel,
    entity: KubernetesEntity<T, L>,
    useProxy: Boolean,
    watch: Boolean,
  ): HttpRequestBuilder {

    // Only proxied requests can be built here: a false useProxy makes check throw
    // IllegalStateException.
    @Suppress("KotlinConstantConditions")
    check(useProxy)

    val httpRequestBuilder = createKubernetesHttpRequestBuilderWithProxy(apiModel, entity, watch)
    // Sets a 3000 ms request timeout for one-shot requests. createResourceWatch builds its request
    // without this timeout.
    httpRequestBuilder.timeout {
      requestTimeoutMillis = 3000
    }
    return httpRequestBuilder
  }

  private fun <L : KubernetesListObject, T : KubernetesObject> createKubernetesHttpRequestBuilderWithProxy(
    apiModel: KubernetesApiModel,
    entity: KubernetesEntity<T, L>,
    watch: Boolean,
  ): HttpRequestBuilder {
    val (queryParams, headerParams) = prepareParams()

    // The segments are joined with a leading and a trailing slash, so segments a, b, c become
    // "/a/b/c/", which is then resolved against the proxy's base URL.
    return buildKtorRequest(
      entity
        .apiPathSegments(apiModel.getNamespaceForRequest(), watch)
        .joinToString("/", "/", "/"),
      HttpMethod.Get,
      queryParams.toMutableList(),
      headerParams,
      "http://127.0.0.1:${apiModel.proxy.proxyPort}"
    )
  }

  internal fun getHttpRequestSelfSubjectAccessReviewBuilder(
    apiModel: KubernetesApiModel,
    resource: String,
  ): HttpRequestBuilder {
    // Asks whether the current identity may "get" the given resource in the namespace the model
    // uses for requests.
    val postBody = """
        {
            "apiVersion": "authorization.k8s.io/v1",
            "kind": "SelfSubjectAccessReview",
            "spec": {
                "resourceAttributes": {
                    "namespace": "${apiModel.getNamespaceForRequest()}",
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

    return buildKtorRequest(
      "/apis/authorization.k8s.io/v1/selfsubjectaccessreviews",
      HttpMethod.Post,
      mutableListOf(),
      headerParams,
      "http://127.0.0.1:${apiModel.proxy.proxyPort}",
      postBody
    ).also {
      it.timeout {
        requestTimeoutMillis = 3000
      }
    }
  }

  internal fun <T : KubernetesObject> createResourceWatch(
    entity: KubernetesEntity<*, *>,
    apiModel: KubernetesApiModel
  ): KubernetesKtorWatch<T> {
    // A Watch.Response type parameterized with the entity's class lets Gson decode each event's
    // object as that entity type.
    val typeToken = TypeToken.getParameterized(Watch.Response::class.java, entity.type.java)

    // A watch is only created while the proxy reports ProxyRunning; otherwise
    // IllegalStateException is thrown.
    check(apiModel.proxy.proxyIsRunning)

    val httpRequestBuilder = createKubernetesHttpRequestBuilderWithProxy(apiModel, entity, true)
    return createKtorWatch(typeToken, apiModel, httpRequestBuilder)
  }

  private fun <T : KubernetesObject> createKtorWatch(
    typeToken: TypeToken<*>,
    apiModel: KubernetesApiModel,
    httpRequestBuilder: HttpRequestBuilder
  ): KubernetesKtorWatch<T> {
    val httpClient = apiModel.ktorClient
    return KubernetesKtorWatch(apiModel.coroutineScope, httpClient, httpRequestBuilder, typeToken)
  }

  /**
   * Returns the query and header parameters shared by every entity request. timeoutSeconds is sent
   * as 0, and the Accept header allows both plain JSON and the JSON watch stream.
   */
  private fun prepareParams(): Pair<List<io.kubernetes.client.openapi.Pair>, Map<String, String>> {
    val queryParams = mapOf(
      "timeoutSeconds" to 0,
    ).map {
      io.kubernetes.client.openapi.Pair(it.key, ApiClientTools.parameterToString(it.value))
    }

    val accepts = arrayOf("application/json", "application/json;stream=watch")
    val headerParams = mapOf(
      "Accept" to ApiClientTools.selectHeaderAccept(accepts),
      "Content-Type" to ApiClientTools.selectHeaderContentType(emptyArray())
    )

    return Pair(queryParams, headerParams)
  }
}
