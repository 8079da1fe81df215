/*
 * Streams a Kubernetes watch response into a coroutine channel and builds the Ktor requests that
 * open such watches. The body is read one UTF-8 line at a time, and each line is deserialized as
 * one event of the given type. A line that fails to parse is retried as V1Status: a 403 Forbidden
 * failure stops the read with ProxyRequiredException, and anything else is logged and skipped.
 * When the body ends, the reader throws ConnectException, so callers see a finished stream as a
 * disconnect.
 */
@file:JvmName("KubernetesKtorWatchKt")

package com.intellij.kubernetes.api

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.diagnostic.logger
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.Pair
import io.kubernetes.client.openapi.models.V1Status
import java.net.ConnectException
import kotlinx.coroutines.channels.Channel

internal val json = JSON()

suspend fun <T> readHttpResponsesToChannel(httpResponse: HttpResponse, json: JSON, typeToken: TypeToken<*>, eventChannel: Channel<T>) {
  val channel: ByteReadChannel = httpResponse.bodyAsChannel()
  while (!channel.isClosedForRead) {
    // A null line means end of stream; breaking here leads straight to the ConnectException at the
    // bottom.
    val line = channel.readUTF8Line() ?: break
    try {
      val event = json.deserialize<T>(line, typeToken.type)
      // Send suspends until the channel accepts the event, so a slow consumer also slows the
      // reading of the body.
      eventChannel.send(event)
    }
    catch (e: JsonSyntaxException) {
      runCatching {
        // Try to parse server response, it can be the 'forbidden' response
        // if the server is behind the k8s proxy and the user tries to access it directly
        val status = json.deserialize<Any>(line, V1Status::class.java) as V1Status
        val code = status.code
        // All three checks must match; a 401 or a 403 with another reason is only logged below.
        if (status.status == "Failure" && (code != null && code == 403) && status.reason == "Forbidden") {
          throw ProxyRequiredException("Server response: $line")
        }
      }.onFailure {
        // throws if parsed status is 'forbidden' from cluster and it's fine to stop watching
        if (it is ProxyRequiredException) throw it
        // The warning keeps e, the original event parse error, as its cause; the loop then moves
        // on to the next line.
        logger<KubernetesApiProvider>().warn("Cannot deserialize string neither as ${V1Status::class.java} " +
                 "nor as ${typeToken.type}\n" +
                 "String to deserialize: $line\n " +
                 "Exception1: <$it>\n" +
                 "Exception2: <$e>", e)
      }
    }
  }
  // The function has no normal return; it ends either with this exception or with one thrown while
  // reading.
  throw ConnectException("Server was disconnected")
}

internal fun buildKtorRequest(path: String,
                             method: HttpMethod,
                             queryParams: List<Pair>,
                             headers: Map<String, String>,
                             serverAddress: String,
                             jsonBody : String? = null): HttpRequestBuilder {

  // The server address, path and query parameters are joined into one URL string before the
  // builder is created.
  val url = ApiClientTools.buildUrl(serverAddress = serverAddress, path = path, queryParams = queryParams).toString()

  val builder = HttpRequestBuilder().apply {
    url(url)
    headers.forEach{ (key, value) -> header(key, value)}
  }
  builder.method = method

  // Without a body, no Content-Type is set; with one, it is sent as application/json alongside the
  // given headers.
  if (jsonBody != null) {
    builder.setBody(jsonBody)
    builder.contentType(ContentType.Application.Json)
  }
  return builder
}
