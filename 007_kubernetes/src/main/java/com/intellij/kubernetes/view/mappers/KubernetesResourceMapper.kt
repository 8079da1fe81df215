package com.intellij.kubernetes.view.mappers

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.google.gson.JsonSyntaxException
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.concurrency.ThreadingAssertions
import io.kubernetes.client.common.KubernetesObject
import io.kubernetes.client.openapi.JSON
import org.jetbrains.annotations.ApiStatus

/**
 * Parses YAML text into a Jackson tree so YAML and JSON input share one path into the client's
 * deserializer.
 */
private val yamlReader = ObjectMapper(YAMLFactory())

private val jsonWriter = ObjectMapper()

/**
 * Sorted by key so labels, annotations and selectors render in a stable order, e.g. {b=2, a=1}
 * gives "a: 1", "b: 2".
 */
val Map<String, String>.iterable: Iterable<String>
  get() = entries.sortedBy { it.key }.map { "${it.key}: ${it.value}" }

@ApiStatus.Internal
fun jsonToKubernetesObject(obj: JsonNode): KubernetesObject? {
  ThreadingAssertions.assertBackgroundThread()
  ThreadingAssertions.assertNoReadAccess()

  // Objects missing apiVersion or metadata are not treated as resources, so they yield null
  // instead of a half-filled model.
  obj["apiVersion"] ?: return null
  obj["metadata"] ?: return null
  // Kind must be a JSON string; a number or object makes textValue() null and the node is skipped.
  val kind = obj["kind"]?.textValue()?.trim() ?: return null
  val mapper = KubernetesResourceMapper.find { it.kind == kind } ?: return null
  // Re-serialized to a JSON string because the client's JSON helper works on text, not Jackson
  // nodes.
  val objJson = jsonWriter.writeValueAsString(obj)
  // Malformed or invalid input is logged at debug level and returns null, so callers only handle
  // absence.
  return try {
    JSON().deserialize(objJson, mapper.resourceClass.java)
  }
  catch (e: JsonSyntaxException) {
    logger<KubernetesResourceMapper<*, *>>().debug("Failed to deserialize kubernetes object: ${e.message}")
    null
  }
  catch (e: IllegalArgumentException) {
    logger<KubernetesResourceMapper<*, *>>().debug("Failed to validate kubernetes object: ${e.message}")
    null
  }
}

@ApiStatus.Internal
fun yamlToKubernetesObject(yamlText: String): KubernetesObject? {
  val obj: JsonNode = yamlReader.readValue(yamlText, JsonNode::class.java)
  return jsonToKubernetesObject(obj)
}
