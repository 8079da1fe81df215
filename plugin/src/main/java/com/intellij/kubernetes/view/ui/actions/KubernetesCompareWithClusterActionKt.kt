/*
 * Turns a single-document Kubernetes YAML file into a typed resource plus its mapper, and makes
 * read-only in-memory copies of files. calculateResourceContext runs inside a read action: it
 * calls findResourceMapper to pick the mapper whose kind equals the document's kind, then
 * unmarshal parses the file into that mapper's resource class. If the parsed object has no
 * namespace, it takes the one the api model uses for requests. createLightImmutableCopy builds a
 * non-writable LightVirtualFile whose name carries a timestamp from currentTimestamp and whose
 * original file is the source.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.get
import com.intellij.kubernetes.getEffectiveText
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
import kotlin.reflect.full.safeCast
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.representer.Representer
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

private val LOG = logger<KubernetesResourceEditorAction>()

@RequiresBackgroundThread
@RequiresReadLock
internal fun findResourceMapper(yamlFile: YAMLFile): KubernetesResourceMapper<*, *>? {
	// Yields null when the file has zero or several documents, the top level is not a mapping,
	// apiVersion or metadata is absent, or no mapper's kind equals the trimmed kind text; for
	// example " Pod " is matched as "Pod".
	return yamlFile.documents
		?.singleOrNull() // handle one document per file only
		?.topLevelValue
		?.let { it as? YAMLMapping }
		?.let { topLevelMapping ->
			topLevelMapping["apiVersion"] ?: return null
			// Because let is inline, these returns leave findResourceMapper itself with null, not
			// just the lambda.
			topLevelMapping["metadata"] ?: return null
			topLevelMapping["kind"]
				?.getEffectiveText()
				?.trim()
				?.let { kind -> KubernetesResourceMapper.find { kubernetesMapper -> kubernetesMapper.kind == kind } }
		}
}

@RequiresBackgroundThread
internal suspend fun calculateResourceContext(apiModel: KubernetesApiModel, yamlFile: YAMLFile, file: VirtualFile) =
	readAction {
		// Throws if no mapper matches, so callers must only use this on files for which
		// findResourceMapper returned a mapper.
		val resourceMapper = findResourceMapper(yamlFile)!!
		val resourceClass = resourceMapper.resourceClass
		// A null result covers parse failures, a document count other than one and a document that
		// is not an instance of the resource class.
		val kubernetesObject = unmarshal(file, resourceClass)
			?: throw RuntimeException("resource of type '${resourceClass}' not found")
		val metadata = kubernetesObject.metadata ?: throw RuntimeException("metadata not found")
		// The parsed object is changed in place, so the ResourceContext always carries a namespace
		// taken either from the file or from the api model.
		if (metadata.namespace == null) {
			metadata.namespace = apiModel.getNamespaceForRequest()
		}
		@Suppress("UNCHECKED_CAST") // the object was read as the mapper's resource class
		ResourceContext(kubernetesObject, resourceMapper as KubernetesResourceMapper<KubernetesObject, *>)
	}

@Suppress("UNCHECKED_CAST")
@RequiresBackgroundThread
@RequiresReadLock
private fun unmarshal(file: VirtualFile, modelClass: KClass<out KubernetesObject>): KubernetesObject? {
	return try {
		// With skip-missing-properties set, YAML keys that have no matching property on the model
		// class are ignored instead of failing the load.
		Yaml(JavaTimeYamlConstructor(modelClass),
			Representer(DumperOptions()).apply { propertyUtils.isSkipMissingProperties = true })
			.let { yaml ->
				// loadAll parses lazily, so the documents have to be read while the stream is still open
				file.inputStream.use {
					yaml.loadAll(BufferedInputStream(it))
						.singleOrNull()
						.let(modelClass::safeCast)
				}
			}
	} catch (t: Throwable) {
		// Every Throwable, not only parse exceptions, is logged at error level and turned into a
		// null result.
		LOG.error(t)
		null
	}
}

@RequiresReadLock
internal fun createLightImmutableCopy(file: VirtualFile, content: String): LightVirtualFile {
	// For deployment.yaml this gives a name like deployment_<yyyy-MM-dd_HH:mm:ss.SSS>.yaml,
	// keeping the original file type.
	val filename = "${file.nameWithoutExtension}_${currentTimestamp()}.${file.extension}"
	return object : LightVirtualFile(filename, file.fileType, content) {
		override fun isWritable(): Boolean = false
		/**
		 * The copy refuses writes and points back to the file it was made from.
		 */
		override fun getOriginalFile(): VirtualFile = file
	}
}

private fun currentTimestamp(): String =
	LocalDateTime.now().let { current ->
		val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH:mm:ss.SSS")
			.withLocale(Locale.getDefault())
			.withZone(ZoneId.systemDefault())
		// Local wall-clock time in the system zone at millisecond resolution.
		current.format(formatter)
	}
