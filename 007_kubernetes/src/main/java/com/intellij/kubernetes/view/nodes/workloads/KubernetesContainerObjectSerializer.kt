/*
 * Converts Kubernetes client models to and from JSON strings with the client library's shared Gson
 * from JSON.getGson(), so field names follow that library's model mapping. Each model type (pod,
 * container, container status, ephemeral container) has a private serializer and an internal
 * deserializer, and a round trip needs the same type on both sides.
 */
package com.intellij.kubernetes.view.nodes.workloads

import io.kubernetes.client.openapi.JSON
import io.kubernetes.client.openapi.models.V1Container
import io.kubernetes.client.openapi.models.V1ContainerStatus
import io.kubernetes.client.openapi.models.V1EphemeralContainer
import io.kubernetes.client.openapi.models.V1Pod

private fun V1Pod.serialize(): String = JSON.getGson().toJson(this)

private fun V1Container.serialize(): String = JSON.getGson().toJson(this)

private fun V1ContainerStatus.serialize(): String = JSON.getGson().toJson(this)

private fun V1EphemeralContainer.serialize(): String = JSON.getGson().toJson(this)

/**
 * Gson throws on malformed JSON instead of returning a partial object.
 */
internal fun String.deserializeToV1Pod(): V1Pod = JSON.getGson().fromJson(this, V1Pod::class.java)

internal fun String.deserializeToV1Container(): V1Container = JSON.getGson().fromJson(this, V1Container::class.java)

internal fun String.deserializeToV1ContainerStatus(): V1ContainerStatus = JSON.getGson().fromJson(this, V1ContainerStatus::class.java)

internal fun String.deserializeToV1EphemeralContainer(): V1EphemeralContainer = JSON.getGson().fromJson(this, V1EphemeralContainer::class.java)
