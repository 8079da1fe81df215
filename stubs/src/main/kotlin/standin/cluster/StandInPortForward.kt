// The stand-in Kubernetes API server's port forwarding, for the project's tests and tries: kubectl's SPDY/3.1
// connection to a pod's `portforward` path, whose data streams are relayed to 127.0.0.1 at the local port that the
// pod's `standin/port-PORT` annotation names for the pod's port PORT.
package standin.cluster

import com.fasterxml.jackson.databind.JsonNode
import io.netty.buffer.Unpooled
import io.netty.handler.codec.spdy.DefaultSpdyDataFrame
import io.netty.handler.codec.spdy.DefaultSpdyPingFrame
import io.netty.handler.codec.spdy.DefaultSpdySynReplyFrame
import io.netty.handler.codec.spdy.SpdyDataFrame
import io.netty.handler.codec.spdy.SpdyFrameCodec
import io.netty.handler.codec.spdy.SpdyGoAwayFrame
import io.netty.handler.codec.spdy.SpdyPingFrame
import io.netty.handler.codec.spdy.SpdyRstStreamFrame
import io.netty.handler.codec.spdy.SpdySynStreamFrame
import io.netty.handler.codec.spdy.SpdyVersion
import io.vertx.core.Vertx
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.core.http.HttpServerRequest
import io.vertx.core.net.NetSocket
import io.vertx.core.net.impl.NetSocketInternal

internal val PORT_FORWARD_PATH = Regex("^/api/v1/namespaces/([^/]+)/pods/([^/]+)/portforward$")

internal fun isPortForward(request: HttpServerRequest) =
    request.getHeader("Upgrade").equals("SPDY/3.1", ignoreCase = true) && PORT_FORWARD_PATH.matches(request.path())

/**
 * Takes the connection of a port-forward [request] for the pod whose JSON is [pod] (null if there is none): answers
 * the SYN_STREAM of each stream, relays each data stream to its local port, and writes a failed connection's error
 * on the error stream of the same request.
 */
internal fun portForward(vertx: Vertx, request: HttpServerRequest, pod: JsonNode?) {
    if (pod == null) {
        request.response().setStatusCode(404).end()
        return
    }
    val annotations = pod.path("metadata").path("annotations")
    request.response().putHeader("Connection", "Upgrade").putHeader("Upgrade", "SPDY/3.1")
        .putHeader("X-Stream-Protocol-Version", "portforward.k8s.io")
    // kubectl asks for the upgrade by POST, and Vert.x hands over the connection of a GET upgrade alone.
    request.javaClass.getDeclaredField("method").apply { isAccessible = true }.set(request, HttpMethod.GET)
    request.toNetSocket().onSuccess { socket ->
        val connection = socket as NetSocketInternal
        connection.channelHandlerContext().pipeline().addBefore("handler", "spdy", SpdyFrameCodec(SpdyVersion.SPDY_3_1))
        val errorStreams = HashMap<String, Int>()
        val targets = HashMap<Int, Relay>()
        connection.messageHandler { frame ->
            when (frame) {
                is SpdySynStreamFrame -> {
                    val id = frame.streamId()
                    val headers = frame.headers()
                    val requestId = headers.getAsString("requestid").orEmpty()
                    connection.writeMessage(DefaultSpdySynReplyFrame(id).apply { headers().set("streamtype", headers.getAsString("streamtype").orEmpty()) })
                    if (headers.getAsString("streamtype") == "error") errorStreams[requestId] = id
                    else {
                        val port = headers.getAsString("port")
                        targets[id] = Relay(vertx, connection, id, annotations.path("standin/port-$port").asText().toIntOrNull()) { error ->
                            errorStreams[requestId]?.let { connection.writeMessage(DefaultSpdyDataFrame(it, Unpooled.copiedBuffer(
                                "pod port $port: $error", Charsets.UTF_8)).setLast(true)) }
                        }
                    }
                }
                is SpdyDataFrame -> {
                    val bytes = ByteArray(frame.content().readableBytes()).also { frame.content().readBytes(it) }
                    frame.release()
                    targets[frame.streamId()]?.write(bytes, frame.isLast)
                }
                is SpdyRstStreamFrame -> targets.remove(frame.streamId())?.close()
                is SpdyPingFrame -> connection.writeMessage(DefaultSpdyPingFrame(frame.id()))
                is SpdyGoAwayFrame -> connection.close()
            }
        }
        connection.closeHandler { targets.values.forEach { it.close() } }
    }
}

/** One data stream's TCP connection to 127.0.0.1 at [port]; bytes that come before it is open wait for it. */
private class Relay(vertx: Vertx, connection: NetSocketInternal, id: Int, port: Int?, onError: (String) -> Unit) {
    private var target: NetSocket? = null
    private val pending = mutableListOf<Buffer>()
    private var ended = false
    private var closed = false

    init {
        if (port == null) {
            onError("the stand-in pod has no standin/port annotation for it")
            connection.writeMessage(DefaultSpdyDataFrame(id).setLast(true))
        }
        else vertx.createNetClient().connect(port, "127.0.0.1").onComplete { result ->
            if (result.failed()) {
                onError(result.cause().message ?: result.cause().toString())
                connection.writeMessage(DefaultSpdyDataFrame(id).setLast(true))
                return@onComplete
            }
            val socket = result.result()
            if (closed) return@onComplete socket.close().let {}
            target = socket
            socket.handler { connection.writeMessage(DefaultSpdyDataFrame(id, Unpooled.wrappedBuffer(it.bytes))) }
            socket.endHandler { connection.writeMessage(DefaultSpdyDataFrame(id).setLast(true)) }
            pending.forEach { socket.write(it) }
            if (ended) socket.end()
        }
    }

    fun write(bytes: ByteArray, last: Boolean) {
        val socket = target
        if (bytes.isNotEmpty()) if (socket == null) pending += Buffer.buffer(bytes) else socket.write(Buffer.buffer(bytes))
        if (last) if (socket == null) ended = true else socket.end()
    }

    fun close() {
        closed = true
        target?.close()
    }
}
