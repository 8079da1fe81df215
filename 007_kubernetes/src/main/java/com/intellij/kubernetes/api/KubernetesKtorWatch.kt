package com.intellij.kubernetes.api

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.RegistryManager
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
import kotlinx.coroutines.channels.SendChannel

/**
 * Loops until the stream ends or a line fails to parse; it never returns normally. Each line is
 * one JSON watch event.
 */
internal suspend fun <T : Any> readHttpResponsesToChannel(
    resp: HttpResponse,
    type: TypeToken<*>,
    eventCh: SendChannel<T>,
) {
    val channel: ByteReadChannel = resp.bodyAsChannel()

    while (true) {
        // A closed body and a null line both count as a server disconnect, so callers can handle
        // both the same way.
        if (channel.isClosedForRead) {
            throw KubernetesWatchDisconnectedException("Server was disconnected")
        }
        val line = channel.readUTF8Line()
            ?: throw KubernetesWatchDisconnectedException("Server was disconnected")
        try {
            eventCh.send(JSON.deserialize(line, type.type))
        } catch (e: IllegalStateException) { // Failed to cast exceptions with IllegalStateException
            logger<KubernetesKtorWatch>().error("Illegal state exception while deserializing line: $line", e)
            throw parseToStatusException(line, type, e)
        } catch (e: JsonSyntaxException) { // Failed to cast exceptions with JsonSyntaxException
            /*
             * Extracting actual server status exception after deserialization failure
             * to construct client exception with the actual exception message.
             * KubernetesStatusWatchDisconnectedException contains logical information
             * about irregular server's behavior. It has to be able to give
             * more details about what's happened on the server side.
             */
            throw parseToStatusException(line, type, e)
        }
    }
}

internal fun buildKtorRequest(
    path: String,
    method: HttpMethod,
    queryParams: List<Pair>,
    headers: Map<String, String>,
    serverAddress: String,
    jsonBody: String? = null
): HttpRequestBuilder {
    // Query parameters are encoded into the URL here, so the builder only adds headers, method and
    // body.
    val url = ApiClientTools.buildUrl(serverAddress, path, queryParams).toString()
    return HttpRequestBuilder().apply {
        url(url)
        headers.forEach { (k, v) -> header(k, v) }
        this.method = method
        jsonBody?.let {
            // The content type is set after the body, so a JSON body is always sent as
            // application/json.
            setBody(it) // sets content and type
            contentType(ContentType.Application.Json)
        }
    }
}

/**
 * Two exceptions can present on server for failed parse attempts and server's network disconnect.
 *
 *  The first exception corresponds to unmatched class schema between client and server(Kubernetes
 *  contains additional status message in variety of log sequences and types which parsed on the IJ
 *  client side model), the second one relates to real stream interruption.
 */
private fun parseToStatusException(
    line: String,
    type: TypeToken<*>,
    e: Exception,
): KubernetesStatusWatchDisconnectedException {
    // A line that parses as V1Status becomes a status exception. Otherwise the original parse
    // exception propagates from here, so this function never returns for unparseable lines.
    return try {
        val status = JSON.deserialize<Any>(line, V1Status::class.java) as V1Status
        KubernetesStatusWatchDisconnectedException(status)
    } catch (je: Exception) {
        logger<KubernetesApiProvider>().warn(
            "Cannot deserialize string neither as ${V1Status::class.java} nor as ${type.type}\n" +
                    "String to deserialize: $line\n" +
                    "Exception1: <$e>\n" +
                    "Exception2: <$je>", e
        )
        throw e
    }
}

/**
 * Produces "message (Reason: r) [Code: c]" and leaves out absent parts; for example, code 500
 * alone gives "[Code: 500]".
 */
internal fun formatStatusMessage(status: V1Status): String {
    val sb = StringBuilder()
    status.message?.let { sb.append(it) }

    status.reason?.let {
        if (sb.isNotEmpty()) {
            sb.append(" ")
        }
        sb.append("(Reason: $it)")
    }

    status.code?.let {
        if (sb.isNotEmpty()) {
            sb.append(" ")
        }
        sb.append("[Code: $it]")
    }

    // An all-null status still yields a readable, non-empty message.
    return if (sb.isEmpty()) {
        "Unknown empty status received from server"
    } else {
        sb.toString()
    }
}

/**
 * Read once when the file is first loaded, so later registry changes are ignored until restart.
 */
internal val WATCH_BACKOFF_MS: Long =
    RegistryManager.getInstance().intValue("kubernetes.watch.retry.connect.backoff").toLong()
