/*
 * Streams a Kubernetes watch over Ktor. A coroutine runs a prepared HTTP request, reads the
 * response body line by line, turns each line into a watch event and sends it into a buffered
 * channel that callers iterate. Connection, TLS handshake and I/O failures close the channel with
 * an exception, so iteration rethrows it. Closing the channel cancels the reading job, and close()
 * cancels it directly. buildKtorRequest builds the HttpRequestBuilder that such a watch executes.
 */
package com.intellij.kubernetes.api

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.diagnostic.logger
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.models.V1Status
import io.kubernetes.client.util.Watch
import java.io.Closeable
import java.io.IOException
import java.net.ConnectException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.Pair

internal class KubernetesKtorWatch<T : KubernetesObject>(apiModelCoroutineScope: CoroutineScope,
                                                         httpClient: HttpClient,
                                                         requestBuilder: HttpRequestBuilder,
                                                         typeToken: TypeToken<*>) : Closeable {

    private val job: Job
    /**
     * With BUFFERED capacity the reader can run ahead of consumers, and send suspends once the
     * buffer is full, which slows reading of the HTTP stream.
     */
    internal val eventChannel = Channel<Watch.Response<T>>(capacity = Channel.BUFFERED)

    init {
        job = apiModelCoroutineScope.launch {
            withContext(Dispatchers.Default) {
                try {
                    val statement = HttpStatement(requestBuilder, httpClient)
                    statement.execute { response ->
                        try {
                            val channel: ByteReadChannel = response.bodyAsChannel()
                            while (!channel.isClosedForRead) {
                                // A null line means the stream ended in the middle of reading, so
                                // it is handled as a disconnect.
                                val line = channel.readUTF8Line() ?: throw ConnectException("Server was disconnected")
                                try {
                                    // The cast is unchecked, so the event's element type depends
                                    // only on what typeToken describes.
                                    val response = json.deserialize(line, typeToken.type) as Watch.Response<T>
                                    eventChannel.send(response)
                                }
                                catch (e: JsonSyntaxException) {
                                  // Not a watch event: the server may have answered with a 403 status instead
                                  val result = kotlin.runCatching {
                                      val status = json.deserialize(line, V1Status::class.java) as V1Status
                                      // Only a Failure status with code 403 and reason Forbidden
                                      // becomes ProxyRequiredException. Any other status yields
                                      // null, and the line is skipped without logging.
                                      if (status.status == "Failure" && status.code == 403 && status.reason == "Forbidden") {
                                          ProxyRequiredException("Server response: $line")
                                      }
                                      else null
                                  }
                                  // The exception is thrown outside runCatching, so it leaves the
                                  // read loop instead of being logged as a second parse failure.
                                  result.onSuccess { it?.let { throw it } }
                                  result.onFailure {
                                      logger<KubernetesApiProvider>().warn(
                                            "Cannot deserialize string neither as ${V1Status::class.java} nor as ${typeToken.type}\n" +
                                            "String to deserialize: $line\n Exception1: <$it>\nException2: <$e>",
                                          e)
                                  }
                                }
                            }
                            // A body that closes normally is also reported as a disconnect, so a
                            // watch never ends silently.
                            throw ConnectException("Server was disconnected")
                        }
                        catch (e: Throwable) {
                            // The response is cancelled on any failure, releasing the connection
                            // before the exception is rethrown to the outer handlers.
                            response.cancel()
                            throw e
                        }
                    }
                } catch (e: java.net.ConnectException) {
                    // The message prefix separates a failure to open the connection from the
                    // "Server was disconnected" exceptions thrown above.
                    if (e.message?.startsWith("Failed to connect") == true) {
                        eventChannel.close(FailedToConnectException(e))
                    } else {
                        eventChannel.close(e)
                    }
                } catch (e: javax.net.ssl.SSLHandshakeException) {
                    eventChannel.close(ProxyRequiredException(
                        "Attempt to connect to server fails with exception: $e\n" +
                        "With message: ${e.message}"))
                } catch (e: IOException) {
                    eventChannel.close(e)
                } finally {
                    // close() returns false on a channel that is already closed, so this only
                    // takes effect when no catch closed it, as on cancellation or an uncaught
                    // error.
                    eventChannel.close()
                }
            }
        }

        // When a consumer closes or cancels the channel, the HTTP reading job stops as well.
        eventChannel.invokeOnClose {
            job.cancel()
        }
    }

    /**
     * Lets callers write for (event in watch), which suspends until events arrive and rethrows the
     * channel's close cause.
     */
    operator fun iterator(): ChannelIterator<Watch.Response<T>> =
        eventChannel.iterator()

    override fun close() {
        job.cancel()
    }
}


internal val json = JSON()

fun buildKtorRequest(
  path: String,
  method: HttpMethod,
  queryParams: List<Pair>,
  headers: Map<String, String>,
  serverAddress: String,
  body: String? = null,
): HttpRequestBuilder {
  // Combines the server address, path and query parameters into one URL string.
  val url = ApiClientTools.buildUrl(serverAddress, path, queryParams).toString()

  val request = HttpRequestBuilder()
  request.url(url)

  for (header in headers) {
    request.header(header.key, header.value)
  }

  request.method = method

  // The JSON content type is set only when there is a body, so bodiless requests carry no
  // Content-Type.
  if (body != null) {
    request.setBody(body)

    request.contentType(ContentType.Application.Json)
  }

  return request
}
