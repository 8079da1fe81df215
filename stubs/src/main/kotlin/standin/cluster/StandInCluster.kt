// A stand-in Kubernetes API server for the project's tests and tries: fabric8's mock server in CRUD mode
// on 127.0.0.1, plus the discovery, OpenAPI, version, pod log and access review answers that kubectl asks for.
package standin.cluster

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import io.fabric8.kubernetes.client.server.mock.KubernetesCrudDispatcher
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer
import io.fabric8.mockwebserver.Context
import io.fabric8.mockwebserver.dsl.HttpMethod
import io.fabric8.mockwebserver.http.Buffer
import io.fabric8.mockwebserver.http.Dispatcher
import io.fabric8.mockwebserver.http.Headers
import io.fabric8.mockwebserver.http.MockResponse
import io.fabric8.mockwebserver.http.RecordedRequest
import java.net.InetAddress
import java.nio.file.Files
import java.nio.file.Path

class StandInCluster private constructor(private val server: KubernetesMockServer) {
    val port: Int get() = server.port
    val url: String get() = "http://127.0.0.1:$port"

    fun close() = server.shutdown()

    companion object {
        fun start(kubeconfig: Path, port: Int = 0): StandInCluster {
            val web = StandInWebServer()
            val router = Router()
            val server = KubernetesMockServer(Context(MAPPER), web, HashMap(), router, false)
            server.start(InetAddress.getByName("127.0.0.1"), port)
            val cluster = StandInCluster(server)
            for (namespace in listOf("default", "other")) {
                router.dispatch(request("POST", "/api/v1/namespaces",
                    """{"apiVersion":"v1","kind":"Namespace","metadata":{"name":"$namespace"}}"""))
            }
            kubeconfig.parent?.let { Files.createDirectories(it) }
            Files.writeString(kubeconfig, kubeconfigText(cluster.url))
            return cluster
        }
    }
}

fun main(args: Array<String>) {
    if (args.isEmpty()) {
        System.err.println("usage: StandInCluster <kubeconfig-path> [port]")
        return
    }
    val kubeconfig = Path.of(args[0]).toAbsolutePath()
    val cluster = StandInCluster.start(kubeconfig, args.getOrNull(1)?.toInt() ?: 0)
    println("serving on ${cluster.url}")
    println("kubeconfig: $kubeconfig")
    Thread.currentThread().join()
}

internal val MAPPER = ObjectMapper()

private fun kubeconfigText(url: String) = """
    apiVersion: v1
    kind: Config
    clusters:
    - name: standin
      cluster:
        server: $url
    users:
    - name: standin
      user:
        token: standin-token
    contexts:
    - name: standin
      context:
        cluster: standin
        user: standin
        namespace: default
    - name: standin-other
      context:
        cluster: standin
        user: standin
        namespace: other
    current-context: standin
""".trimIndent() + "\n"

private fun request(method: String, path: String, body: String) = RecordedRequest("HTTP/1.1", HttpMethod.valueOf(method),
    path, Headers.builder().add("Content-Type", "application/json").build(), Buffer(body.toByteArray()))

private fun json(code: Int, body: Any): MockResponse = MockResponse().setResponseCode(code)
    .setHeader("Content-Type", "application/json").setBody(MAPPER.writeValueAsString(body))

private class Resource(val name: String, val kind: String, val short: String? = null, val namespaced: Boolean = true,
                       val verbs: List<String> = listOf("create", "delete", "deletecollection", "get", "list", "patch", "update", "watch"))

/** The served resources, by group-version. */
private val RESOURCES: Map<String, List<Resource>> = linkedMapOf(
    "v1" to listOf(
        Resource("pods", "Pod", "po"),
        Resource("pods/log", "Pod", verbs = listOf("get")),
        Resource("pods/exec", "PodExecOptions", verbs = listOf("create", "get")),
        Resource("pods/portforward", "PodPortForwardOptions", verbs = listOf("create", "get")),
        Resource("pods/attach", "PodAttachOptions", verbs = listOf("create", "get")),
        Resource("services", "Service", "svc"), Resource("configmaps", "ConfigMap", "cm"), Resource("secrets", "Secret"),
        Resource("namespaces", "Namespace", "ns", namespaced = false), Resource("nodes", "Node", "no", namespaced = false),
        Resource("events", "Event", "ev"), Resource("persistentvolumes", "PersistentVolume", "pv", namespaced = false),
        Resource("persistentvolumeclaims", "PersistentVolumeClaim", "pvc"),
        Resource("replicationcontrollers", "ReplicationController", "rc"), Resource("serviceaccounts", "ServiceAccount", "sa"),
        Resource("endpoints", "Endpoints", "ep")),
    "apps/v1" to listOf(Resource("deployments", "Deployment", "deploy"), Resource("replicasets", "ReplicaSet", "rs"),
        Resource("daemonsets", "DaemonSet", "ds"), Resource("statefulsets", "StatefulSet", "sts")),
    "batch/v1" to listOf(Resource("jobs", "Job"), Resource("cronjobs", "CronJob", "cj")),
    "networking.k8s.io/v1" to listOf(Resource("ingresses", "Ingress", "ing")),
    "rbac.authorization.k8s.io/v1" to listOf(Resource("roles", "Role"), Resource("clusterroles", "ClusterRole", namespaced = false),
        Resource("rolebindings", "RoleBinding"), Resource("clusterrolebindings", "ClusterRoleBinding", namespaced = false)),
    "storage.k8s.io/v1" to listOf(Resource("storageclasses", "StorageClass", "sc", namespaced = false)),
    "apiextensions.k8s.io/v1" to listOf(Resource("customresourcedefinitions", "CustomResourceDefinition", "crd", namespaced = false)),
    "authorization.k8s.io/v1" to listOf(
        Resource("selfsubjectaccessreviews", "SelfSubjectAccessReview", namespaced = false, verbs = listOf("create"))),
)

private fun root(groupVersion: String) = if (groupVersion == "v1") "/api/v1" else "/apis/$groupVersion"

/** Discovery documents of [served] by path: `/api`, `/apis` (each group with its versions) and one resource list per group-version. */
private fun discovery(served: Map<String, List<Resource>>): Map<String, Any> = buildMap {
    put("/api", mapOf("kind" to "APIVersions", "versions" to listOf("v1")))
    put("/apis", mapOf("kind" to "APIGroupList", "apiVersion" to "v1", "groups" to served.keys.filter { "/" in it }
        .groupBy { it.substringBefore('/') }.map { (group, groupVersions) ->
            val versions = groupVersions.map { mapOf("groupVersion" to it, "version" to it.substringAfter('/')) }
            mapOf("name" to group, "versions" to versions, "preferredVersion" to versions.first())
        }))
    for ((groupVersion, resources) in served) {
        put(root(groupVersion), mapOf("kind" to "APIResourceList", "apiVersion" to "v1", "groupVersion" to groupVersion,
            "resources" to resources.map {
                mapOf("name" to it.name, "singularName" to if ("/" in it.name) "" else it.kind.lowercase(),
                    "namespaced" to it.namespaced, "kind" to it.kind, "verbs" to it.verbs, "shortNames" to listOfNotNull(it.short))
            }))
    }
}

/**
 * Paths of one group-version for the OpenAPI documents: a create (POST) and a PATCH operation per resource, each
 * naming its group-version-kind and declaring `fieldValidation`, which is what kubectl checks before it sends
 * `fieldValidation=Strict` instead of validating on its own.
 */
private fun openApiPaths(groupVersion: String, resources: List<Resource>, v3: Boolean): Map<String, Any> = buildMap {
    val group = if ("/" in groupVersion) groupVersion.substringBefore('/') else ""
    val param = if (v3) mapOf("name" to "fieldValidation", "in" to "query", "schema" to mapOf("type" to "string"))
    else mapOf("name" to "fieldValidation", "in" to "query", "type" to "string")
    for (resource in resources.filter { "/" !in it.name }) {
        val gvk = mapOf("group" to group, "version" to groupVersion.substringAfter('/'), "kind" to resource.kind)
        val operation = mapOf("x-kubernetes-group-version-kind" to gvk, "parameters" to listOf(param),
            "responses" to mapOf("200" to mapOf("description" to "OK")))
        val collection = root(groupVersion) + (if (resource.namespaced) "/namespaces/{namespace}/" else "/") + resource.name
        put(collection, mapOf("post" to operation))
        if ("patch" in resource.verbs) put("$collection/{name}", mapOf("patch" to operation))
    }
}

private val VERSION = mapOf("major" to "1", "minor" to "32", "gitVersion" to "v1.32.0-standin", "platform" to "linux/amd64")

private val LOG_PATH = Regex("/api/v1/namespaces/([^/]+)/pods/([^/]+)/log")

/**
 * Answers what the CRUD dispatcher does not know (discovery, OpenAPI, version, pod logs, access reviews),
 * turns strategic merge patches into updates, and hands everything else to the CRUD dispatcher.
 */
private class Router : Dispatcher() {
    private val crud = KubernetesCrudDispatcher()

    override fun dispatch(request: RecordedRequest): MockResponse = try {
        route(request).apply {
            if (header("Content-Type") == null && webSocketListener == null) setHeader("Content-Type", "application/json")
        }
    } catch (e: Exception) {
        json(500, mapOf("apiVersion" to "v1", "kind" to "Status", "status" to "Failure", "code" to 500, "message" to e.toString()))
    }

    private fun route(request: RecordedRequest): MockResponse {
        val path = request.path.substringBefore('?')
        val get = request.method == "GET"
        // The built-in resources and those of the stored custom resource definitions, as a real API server serves them.
        val served by lazy { RESOURCES + customResources() }
        val discovery by lazy { discovery(served) }
        return when {
            get && path in discovery -> json(200, discovery.getValue(path))
            get && path == "/version" -> json(200, VERSION)
            get && path == "/openapi/v2" -> json(200, mapOf("swagger" to "2.0",
                "info" to mapOf("title" to "Kubernetes", "version" to VERSION["gitVersion"]),
                "paths" to served.entries.fold(mapOf<String, Any>()) { all, (gv, resources) -> all + openApiPaths(gv, resources, false) },
                "definitions" to emptyMap<String, Any>()))
            get && path == "/openapi/v3" -> json(200, mapOf("paths" to served.keys.associate {
                root(it).removePrefix("/") to mapOf("serverRelativeURL" to "/openapi/v3" + root(it))
            }))
            get && path.startsWith("/openapi/v3/") -> served.keys.find { "/openapi/v3" + root(it) == path }
                ?.let { json(200, mapOf("openapi" to "3.0.0", "info" to mapOf("title" to "Kubernetes", "version" to VERSION["gitVersion"]),
                    "paths" to openApiPaths(it, served.getValue(it), true), "components" to emptyMap<String, Any>())) }
                ?: MockResponse().setResponseCode(404)
            get && LOG_PATH.matches(path) -> log(request.path)
            request.method == "POST" && path == "/apis/authorization.k8s.io/v1/selfsubjectaccessreviews" ->
                json(201, mapOf("apiVersion" to "authorization.k8s.io/v1", "kind" to "SelfSubjectAccessReview",
                    "metadata" to emptyMap<String, Any>(), "spec" to specOf(request.utf8Body),
                    "status" to mapOf("allowed" to true)))
            request.method == "PATCH" && request.getHeader("Content-Type").orEmpty().startsWith("application/strategic-merge-patch+json") ->
                strategicMerge(request)
            else -> crud.dispatch(request) ?: MockResponse().setResponseCode(405)
        }
    }

    /** The resources of the stored custom resource definitions, by each served group-version. */
    private fun customResources(): Map<String, List<Resource>> {
        val definitions = MAPPER.readTree(crud.handleGet("/apis/apiextensions.k8s.io/v1/customresourcedefinitions").body.readUtf8())
        return definitions.path("items").flatMap { definition ->
            val spec = definition.path("spec")
            val names = spec.path("names")
            val resource = Resource(names.path("plural").asText(), names.path("kind").asText(), names.path("shortNames").firstOrNull()?.asText(),
                spec.path("scope").asText() == "Namespaced")
            spec.path("versions").filter { it.path("served").asBoolean() }.map { spec.path("group").asText() + "/" + it.path("name").asText() to resource }
        }.groupBy({ it.first }, { it.second })
    }

    /** The spec of a JSON request; kubectl sends its access reviews as protobuf, which is not read here. */
    private fun specOf(body: String) = runCatching { MAPPER.readTree(body).get("spec") }.getOrNull() ?: emptyMap<String, Any>()

    /** The pod's log: its `standin/log` annotation, or else a line per container. */
    private fun log(pathAndQuery: String): MockResponse {
        val (namespace, name) = LOG_PATH.find(pathAndQuery.substringBefore('?'))!!.destructured
        val found = crud.handleGet("/api/v1/namespaces/$namespace/pods/$name")
        if (found.code() != 200) return found
        val pod = MAPPER.readTree(found.body.readUtf8())
        val container = Regex("[?&]container=([^&]+)").find(pathAndQuery)?.groupValues?.get(1)
        val text = pod.path("metadata").path("annotations").path("standin/log").textValue()
            ?: pod.path("spec").path("containers").map { it.path("name").asText() }.filter { container == null || it == container }
                .joinToString("") { "container $it of pod $namespace/$name started\n" }
        return MockResponse().setResponseCode(200).setHeader("Content-Type", "text/plain").setBody(text)
    }

    /** kubectl apply sends strategic merge patches: merge them here and store the result as an update. */
    private fun strategicMerge(request: RecordedRequest): MockResponse {
        val current = crud.handleGet(request.path.substringBefore('?'))
        if (current.code() != 200) return current
        val merged = merge(MAPPER.readTree(current.body.readUtf8()), MAPPER.readTree(request.utf8Body))
        return crud.dispatch(request("PUT", request.path, MAPPER.writeValueAsString(merged)))
    }
}

/**
 * A JSON merge patch (RFC 7386), except that lists of objects with a `name` are merged by name, as a strategic merge
 * patch does; `$` directives are dropped, save `$patch: delete` on a named list item.
 */
private fun merge(base: JsonNode?, patch: JsonNode): JsonNode = when {
    patch.isObject -> {
        val result = if (base != null && base.isObject) base.deepCopy<ObjectNode>() else MAPPER.createObjectNode()
        for ((key, value) in patch.properties()) when {
            key.startsWith("$") -> {}
            value.isNull -> result.remove(key)
            else -> result.set<JsonNode>(key, merge(result.get(key), value))
        }
        result
    }
    patch.isArray && base != null && base.isArray && (patch + base).all { it.has("name") } -> {
        val items = base.associateByTo(LinkedHashMap()) { it.path("name").asText() }
        for (item in patch) {
            val name = item.path("name").asText()
            if (item.path("\$patch").asText() == "delete") items.remove(name) else items[name] = merge(items[name], item)
        }
        MAPPER.createArrayNode().addAll(items.values)
    }
    else -> patch
}
