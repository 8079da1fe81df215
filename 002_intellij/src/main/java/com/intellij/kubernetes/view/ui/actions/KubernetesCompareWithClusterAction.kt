/*
 * Helpers that turn a one-document Kubernetes YAML file into a typed resource paired with its
 * mapper, and that build a read-only, timestamp-named in-memory copy of a file. findResourceMapper
 * checks the PSI tree and picks a mapper by kind. calculateResourceContext then parses the file's
 * bytes with SnakeYAML into that mapper's class inside a read action.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.get
import com.intellij.kubernetes.getEffectiveText
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.vfs.ResourceContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import io.kubernetes.client.common.KubernetesObject
import java.io.BufferedInputStream
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.reflect.KClass
import kotlin.reflect.safeCast
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.representer.Representer

private val LOG = logger<KubernetesResourceEditorAction>()

@[RequiresBackgroundThread RequiresReadLock]
private fun findResourceMapper(yamlFile: YAMLFile): KubernetesResourceMapper<*, *>? {
  // Only a file with exactly one document whose top-level value is a mapping qualifies; empty and
  // multi-document files yield null.
  val value = yamlFile.documents?.singleOrNull()?.topLevelValue
  val document = value as? YAMLMapping ?: return null
  if (document.get("apiVersion") == null) return null
  if (document.get("metadata") == null) return null
  // The kind text is trimmed before matching, so "kind:  Pod " still finds the mapper whose kind
  // is Pod.
  return document.get("kind")
    ?.getEffectiveText()
    ?.trim()
    ?.let { KubernetesResourceMapper.find { mapping -> mapping.kind == it } }
}

@RequiresBackgroundThread
private suspend fun calculateResourceContext(
  apiModel: KubernetesApiModel,
  yamlFile: YAMLFile,
  virtualFile: VirtualFile
): ResourceContext<KubernetesObject, *> = readAction {
  // Throws when no mapper matches, so callers must pass a file that findResourceMapper accepts.
  val mapper = findResourceMapper(yamlFile)!!
  val resourceClass = mapper.resourceClass
  val resource = virtualFile.unmarshal(resourceClass)
                 ?: throw RuntimeException("resource of type '$resourceClass' not found")
  val metadata = resource.metadata ?: throw RuntimeException("metadata not found")
  // A manifest without a namespace takes the model's namespaceForRequest.
  if (metadata.namespace == null) {
    metadata.namespace = apiModel.namespaceForRequest
  }
  ResourceContext(resource, mapper)
}

@[RequiresBackgroundThread RequiresReadLock]
private fun <T : KubernetesObject> VirtualFile.unmarshal(resourceClass: KClass<T>) =
  runCatching {
    // Skipping missing properties lets YAML fields with no matching property on the resource class
    // be ignored instead of failing the load.
    Representer(DumperOptions()).apply { propertyUtils.isSkipMissingProperties = true }
      .let { representer -> Yaml(JavaTimeYamlConstructor(resourceClass), representer) }
      .let { yaml -> inputStream.use { stream -> yaml.loadAll(BufferedInputStream(stream)).toList() } }
      .let { resources -> resourceClass.safeCast(resources.singleOrNull()) }
  }.onFailure { th -> LOG.error(th) }
    .getOrNull()

// read-only in-memory copy of the file with a timestamped name
@RequiresReadLock
private fun createLightImmutableCopy(virtualFile: VirtualFile, content: String) =
  object : LightVirtualFile(
    "${virtualFile.nameWithoutExtension}_${currentTimestamp()}.${virtualFile.extension}",
    virtualFile.fileType,
    content
  ) {
    override fun getOriginalFile(): VirtualFile = virtualFile

    override fun isWritable(): Boolean = false
  }

private fun currentTimestamp() =
  LocalDateTime.now()
    .format(
      DateTimeFormatter.ofPattern("yyyy-MM-dd_HH:mm:ss.SSS")
        .withLocale(Locale.getDefault())
        .withZone(ZoneId.systemDefault())
    )
