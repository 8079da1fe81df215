/*
 * The first test starts a cluster holding a CronTab definition and builds the matching entity from
 * a client-side copy of that definition. It opens a KubernetesKtorWatch on the entity's watch
 * path, creates one resource with a plain HTTP POST, and reads the watch's first event. The second
 * test registers a definition whose kind, Service, matches a built-in kind. It then checks that
 * findByKind still returns the predefined entities.
 */
package com.intellij.kubernetes.api

import com.google.gson.reflect.TypeToken
import com.intellij.kubernetes.api.crd.KubernetesCustomResource
import com.intellij.kubernetes.withStandInCluster
import io.ktor.http.HttpMethod
import io.kubernetes.client.openapi.models.V1CustomResourceDefinition
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionNames
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionSpec
import io.kubernetes.client.openapi.models.V1CustomResourceDefinitionVersion
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.util.Watch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** Job: watch the custom resources of a definition, on the path of their group, version and plural. */
class KubernetesCustomResourceWatchTest {
  @Test
  fun `a custom resource watch reports the resource added`() {
    // The cluster serves this YAML, and the object built below repeats its group, scope, names and
    // versions on the client side. The paths the entity derives therefore address resources that
    // the cluster actually stores.
    withStandInCluster("""
        apiVersion: apiextensions.k8s.io/v1
        kind: CustomResourceDefinition
        metadata: {name: crontabs.stable.example.com}
        spec: {group: stable.example.com, scope: Namespaced, names: {plural: crontabs, singular: crontab, kind: CronTab},
               versions: [{name: v1beta1, served: true, storage: false}, {name: v1, served: true, storage: true, schema: {openAPIV3Schema: {type: object}}}]}
      """.trimIndent()) { _, cluster ->
      val definition = V1CustomResourceDefinition().metadata(V1ObjectMeta().name("crontabs.stable.example.com")).spec(
        V1CustomResourceDefinitionSpec().group("stable.example.com").scope("Namespaced")
          .names(V1CustomResourceDefinitionNames().plural("crontabs").singular("crontab").kind("CronTab"))
          .versions(listOf(V1CustomResourceDefinitionVersion().name("v1beta1").served(true).storage(false),
                           V1CustomResourceDefinitionVersion().name("v1").served(true).storage(true))))
      val entity = KubernetesEntity.createCustomResource(definition, true)
      runBlocking {
        // The watch request uses apiPathSegments with true, and the POST below leaves that flag
        // out. joinToString adds a slash before and after the segments, so segments a and b become
        // "/a/b/".
        val request = buildKtorRequest(entity.apiPathSegments("default", true).joinToString("/", "/", "/"), HttpMethod.Get,
                                       listOf(io.kubernetes.client.openapi.Pair("timeoutSeconds", "0")), mapOf("Accept" to "application/json"), cluster.url)
        // The watch runs in this runBlocking scope. The parameterized TypeToken keeps the element
        // type KubernetesCustomResource, which generics erase at runtime, so each line decodes
        // into a typed Watch.Response.
        val watch = KubernetesKtorWatch<KubernetesCustomResource>(this, createKtorClient(), request,
                                                                 TypeToken.getParameterized(Watch.Response::class.java, KubernetesCustomResource::class.java))
        val events = watch.iterator()
        val body = """{"apiVersion": "stable.example.com/v1", "kind": "CronTab", "metadata": {"name": "nightly", "namespace": "default"}}"""
        // Created on the collection path without the watch flag, using a JSON body whose kind and
        // apiVersion match the definition; the test requires status 201 and shows the response
        // body if it differs.
        val created = HttpClient.newHttpClient().send(
          HttpRequest.newBuilder(URI(cluster.url + "/" + entity.apiPathSegments("default").joinToString("/")))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
          HttpResponse.BodyHandlers.ofString())
        assertEquals(201, created.statusCode(), created.body())
        // hasNext waits for the next event and next() returns it; withTimeout caps the wait at 30
        // seconds, so a silent watch fails instead of hanging.
        val added = withTimeout(30_000) { events.hasNext(); events.next() }
        // The watch is closed before the assertion, so a mismatch does not leave its request open.
        watch.close()
        // Comparing a pair checks the type and the name at once; a missing metadata gives null,
        // which fails the comparison instead of throwing.
        assertEquals("ADDED" to "nightly", added.type to added.`object`.nullableMetadata?.name)
      }
    }
  }

  @Test
  fun `a kind is found as its standard entity, also once a custom resource has the same kind`() {
    val definition = V1CustomResourceDefinition().metadata(V1ObjectMeta().name("services.serving.example.com")).spec(
      V1CustomResourceDefinitionSpec().group("serving.example.com").scope("Namespaced")
        .names(V1CustomResourceDefinitionNames().plural("services").singular("service").kind("Service"))
        .versions(listOf(V1CustomResourceDefinitionVersion().name("v1").served(true).storage(true))))
    // The returned entity is not kept; only the effect of registering it on later lookups matters
    // here.
    KubernetesEntity.createCustomResource(definition, true)
    // assertSame checks identity with the predefined objects, so an equal but newly created entity
    // would fail; the Event lookup confirms that an unrelated kind is unaffected.
    assertSame(KubernetesEntity.Service, KubernetesEntity.findByKind("Service"))
    assertSame(KubernetesEntity.Event, KubernetesEntity.findByKind("Event"))
  }
}
