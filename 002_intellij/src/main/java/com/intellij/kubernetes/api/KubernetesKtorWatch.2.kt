package com.intellij.kubernetes.api

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.Pair

/**
 * Shared across all requests built in this file.
 */
private val json = JSON()

fun buildKtorRequest(
  path: String,
  method: HttpMethod,
  queryParams: List<Pair>,
  headers: Map<String, String>,
  serverAddress: String,
  body: String? = null,
): HttpRequestBuilder {
  val url = ApiClientTools.buildUrl(serverAddress, path, queryParams).toString()

  val request = HttpRequestBuilder()
  request.url(url)

  for (header in headers) {
    request.header(header.key, header.value)
  }

  request.method = method

  // Only a request with a body gets a JSON content type; a GET with no body carries just the
  // caller's headers.
  if (body != null) {
    request.setBody(body)

    request.contentType(ContentType.Application.Json)
  }

  return request
}
