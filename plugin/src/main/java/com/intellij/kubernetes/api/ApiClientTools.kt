package com.intellij.kubernetes.api

import io.kubernetes.client.openapi.ApiClient
import io.kubernetes.client.openapi.Pair
import java.net.URI
import java.net.URLEncoder

/**
 * Request helpers of the Kubernetes client, for requests that are sent with ktor.
 */
internal object ApiClientTools {
  private val apiClient by lazy { ApiClient() }

  /**
   * The url of [path] on [serverAddress] with the given query parameters, escaped.
   * Example: `http://127.0.0.1:8001`, `/api/v1/pods/`, `timeoutSeconds=0` gives
   * `http://127.0.0.1:8001/api/v1/pods/?timeoutSeconds=0`.
   */
  fun buildUrl(serverAddress: String, path: String, queryParams: List<Pair>): URI {
    val query = queryParams
      .filter { it.value != null }
      .joinToString("&") { "${escape(it.name)}=${escape(it.value)}" }
    return URI.create(serverAddress.removeSuffix("/") + path + (if (query.isEmpty()) "" else "?$query"))
  }

  fun selectHeaderAccept(accepts: Array<String>): String = apiClient.selectHeaderAccept(accepts).orEmpty()

  fun selectHeaderContentType(contentTypes: Array<String>): String = apiClient.selectHeaderContentType(contentTypes).orEmpty()

  fun parameterToString(param: Any?): String = apiClient.parameterToString(param)

  private fun escape(value: String): String = URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20")
}
