// The HTTP server of the stand-in Kubernetes API server for the project's tests and tries.
package standin.cluster

import com.fasterxml.jackson.databind.JsonNode
import io.fabric8.mockwebserver.MockWebServer
import io.fabric8.mockwebserver.dsl.HttpMethod
import io.fabric8.mockwebserver.http.Buffer
import io.fabric8.mockwebserver.http.Dispatcher
import io.fabric8.mockwebserver.http.Headers
import io.fabric8.mockwebserver.http.HttpUrl
import io.fabric8.mockwebserver.http.MockResponse
import io.fabric8.mockwebserver.http.RecordedRequest
import io.fabric8.mockwebserver.http.WebSocket
import io.fabric8.mockwebserver.vertx.HttpServerRequestHandler
import io.vertx.core.Vertx
import io.vertx.core.http.HttpServer
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.http.HttpServerRequest
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The mock's web server with one difference: a `watch=true` GET that does not ask for a WebSocket gets the CRUD
 * dispatcher's watch events as a chunked HTTP stream of JSON lines, which is how kubectl watches; and kubectl's SPDY
 * upgrade of a pod's `portforward` path is taken by [portForward].
 */
internal class StandInWebServer : MockWebServer() {
    /** The base class's Vert.x instance (private there), reused so that shutting down closes it. */
    private val vertx = MockWebServer::class.java.getDeclaredField("vertx").let { it.isAccessible = true; it.get(this) as Vertx }
    private lateinit var http: HttpServer
    private lateinit var dispatcher: Dispatcher

    override fun setDispatcher(dispatcher: Dispatcher) {
        this.dispatcher = dispatcher
    }

    override fun start(inetAddress: InetAddress, port: Int) {
        val mockHandler = object : HttpServerRequestHandler(vertx) {
            override fun onHttpRequest(request: RecordedRequest): MockResponse = dispatcher.dispatch(request)
        }
        http = vertx.createHttpServer(HttpServerOptions().setHost(inetAddress.hostAddress).setPort(port))
            .requestHandler {
                when {
                    isHttpWatch(it) -> watch(it)
                    isPortForward(it) -> portForward(vertx, it, pod(it.path()))
                    else -> mockHandler.handle(it)
                }
            }
        http.listen().toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS)
    }

    override fun getPort(): Int = http.actualPort()
    override fun getHostName(): String = "127.0.0.1"
    override fun url(path: String): HttpUrl = HttpUrl.parse("http://127.0.0.1:$port/" + path.removePrefix("/"))

    override fun shutdown() {
        dispatcher.shutdown()
        vertx.close().toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS)
    }

    /** The pod a port-forward path names, as the CRUD dispatcher holds it, or null. */
    private fun pod(path: String): JsonNode? {
        val (namespace, name) = PORT_FORWARD_PATH.find(path)!!.destructured
        val answer = dispatcher.dispatch(RecordedRequest("HTTP/1.1", HttpMethod.GET, "/api/v1/namespaces/$namespace/pods/$name",
            Headers.builder().build(), Buffer()))
        return if (answer.code() == 200) MAPPER.readTree(answer.body.readUtf8()) else null
    }

    private fun isHttpWatch(request: HttpServerRequest) = request.method().name() == "GET" && request.getHeader("Upgrade") == null &&
        (request.getParam("watch") == "true" || WATCH_PATH.containsMatchIn(request.path()))

    private fun watch(request: HttpServerRequest) {
        // The older form `/api/v1/watch/namespaces/NS/pods/` asks for the same watch as `/api/v1/namespaces/NS/pods?watch=true`.
        val path = request.path().replace(WATCH_PATH, "/").trimEnd('/')
        val query = (listOfNotNull(request.query()) + "watch=true").joinToString("&")
        val recorded = RecordedRequest("HTTP/1.1", HttpMethod.GET, "$path?$query",
            Headers.builder().addAll(request.headers()).build(), Buffer())
        val answer = dispatcher.dispatch(recorded)
        val response = request.response().setStatusCode(answer.code().takeIf { it > 0 } ?: 200)
        answer.headers.toMultimap().forEach { (name, values) -> response.putHeader(name, values) }
        val listener = answer.webSocketListener
        if (listener == null) {
            response.end(io.vertx.core.buffer.Buffer.buffer(answer.body?.bytes ?: ByteArray(0)))
            return
        }
        // Objects up to the resourceVersion asked for were in the list kubectl got before watching: not ADDED again.
        val since = request.getParam("resourceVersion")?.toLongOrNull() ?: 0
        response.setChunked(true).putHeader("Content-Type", "application/json")
        val stream = object : WebSocket {
            override fun request() = recorded
            override fun send(bytes: ByteArray) = send(String(bytes))
            override fun send(text: String): Boolean {
                val event = MAPPER.readTree(text)
                val version = event.path("object").path("metadata").path("resourceVersion").asText().toLongOrNull() ?: 0
                if (event.path("type").asText() == "ADDED" && version <= since) return true
                return runCatching { response.write(text + "\n") }.isSuccess
            }
            override fun close(code: Int, reason: String?) = runCatching { response.end() }.isSuccess
        }
        response.closeHandler { listener.onClosed(stream, 1000, "closed") }
        listener.onOpen(stream, answer)
    }
}

private val WATCH_PATH = Regex("(?<=^/api/v1|^/apis/[^/]{1,253}/[^/]{1,63})/watch/")
