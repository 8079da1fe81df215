/*
 * Builds the Kubernetes API model from an embedded zipped OpenAPI 2.0 spec, an embedded common
 * spec and any external specs, then merges their definitions and editable resource identities.
 * `load` reads the main spec, refining it with property overrides from refine.json. It then reads
 * the kustomize common spec and each external file: YAML files are parsed as
 * CustomResourceDefinition manifests and other files as Swagger JSON. `merge` combines them in
 * that order. Paths of Swagger specs and versions of CRDs link each definition to
 * group/version/kind triples. A failing external file is logged, reported and skipped, while a
 * missing or unreadable embedded resource throws RuntimeException.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.intellij.kubernetes.ExternalSpecInfo
import com.intellij.kubernetes.isYamlFile
import com.intellij.kubernetes.model.swagger20.Definition
import com.intellij.kubernetes.model.swagger20.FieldType
import com.intellij.kubernetes.model.swagger20.GroupVersionKind
import com.intellij.kubernetes.model.swagger20.SwaggerSpec
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.ReflectionUtil
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Field
import java.util.zip.ZipInputStream

/**
 * Kubernetes API model merged from the embedded and the external specifications.
 */
internal class ModelData private constructor(
        val mainSpecData: SpecData,
        val mergedDefinitions: Map<String, DefinitionInfo>,
        val editableResources: Set<ResourceIdentity>
) {

    companion object {
        private val log = Logger.getInstance(ModelData::class.java)

        /**
         * The main spec comes first, then the kustomize spec, then external specs in list order;
         * an external file that fails to read yields null and is dropped by `mapNotNull`.
         */
        fun load(mainSpecName: String, addedSpecPaths: List<ExternalSpecInfo>, readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): ModelData {
            val mainSpec = readEmbeddedZippedSwaggerSpec(mainSpecName)
            val addedSpecs = listOf(readEmbeddedCommonSwaggerSpecs("kustomize")) +
                    addedSpecPaths.mapNotNull { readSpec(it, readErrorHandler) }
            return merge(mainSpec, addedSpecs)
        }

        /**
         * Definitions are keyed by id, so a later spec replaces an earlier definition with the
         * same id, letting an external file override an embedded one. Editable resources are the
         * union of all specs, while `mainSpecData` keeps the main spec unmerged.
         */
        private fun merge(mainSpec: SpecData, addedSpec: List<SpecData>): ModelData {
            val mergedDefinitions = HashMap<String, DefinitionInfo>()
            val editableResources = HashSet<ResourceIdentity>()
            for (spec in listOf(mainSpec) + addedSpec) {
                spec.definitions.forEach{ mergedDefinitions[it.id] = it }
                editableResources.addAll(spec.editableResources)
            }
            return ModelData(mainSpec, mergedDefinitions, editableResources)
        }

        private fun readSpec(specPath: ExternalSpecInfo, readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): SpecData? =
                if (isYamlFile(specPath.localFile))
                    readCrdSpec(specPath, readErrorHandler)
                else readSwaggerSpec(specPath, readErrorHandler)

        private fun readEmbeddedZippedSwaggerSpec(name: String): SpecData {
            // Resources are looked up through the class loader of the class two frames up the call
            // stack; the `!!` throws if there is none.
            val classLoader = ReflectionUtil.getGrandCallerClass()!!.classLoader
            val url = classLoader.getResourceAsStream("api-spec/$name/openapi-2.0.zip")
            if (url != null) {
                try {
                    ZipInputStream(url).use { zis ->
                        zis.nextEntry
                        InputStreamReader(zis, Charsets.UTF_8).use {
                            val refiningDefinitions = getRefiningSpec(classLoader)?.definitions
                            // The embedded spec must parse to a non-empty specification, otherwise
                            // `!!` throws here.
                            return readSwaggerSpec(it, "embedded", refiningDefinitions)!!
                        }
                    }
                } catch (ioex: IOException) {
                    throw RuntimeException("Error reading Swagger resource.", ioex)
                }

            } else {
                throw RuntimeException("Unknown Kubernetes API version: $name")
            }
        }

        private fun readEmbeddedCommonSwaggerSpecs(name: String): SpecData {
            val url = ReflectionUtil.getGrandCallerClass()!!.classLoader.getResourceAsStream("api-spec/common/$name.json")
            if (url != null) {
                try {
                    InputStreamReader(url, Charsets.UTF_8).use { streamReader ->
                        return readSwaggerSpec(streamReader, "embedded")!!
                    }
                } catch (ioex: IOException) {
                    throw RuntimeException("Error reading Swagger resource.", ioex)
                }

            } else {
                throw RuntimeException("Unknown common resource: $name")
            }
        }

        /**
         * Any exception while opening or parsing is logged, passed to the optional handler and
         * turned into a null result, so one bad file does not stop loading.
         */
        private fun readSwaggerSpec(specInfo: ExternalSpecInfo, readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): SpecData? =
                try {
                    InputStreamReader(specInfo.localFile.inputStream).use {
                        readSwaggerSpec(it, specInfo.description)
                    }
                } catch (ex: Exception) {
                    log.warn("Unable to read OpenAPI specification from $specInfo", ex)
                    readErrorHandler?.invoke(specInfo, ex)
                    null
                }

        /**
         * Parses one Swagger spec, derives group/version/kind for definitions from the URL paths,
         * optionally refines properties, and wraps every definition with the spec's title, version
         * and moniker.
         */
        private fun readSwaggerSpec(reader: Reader, fileMoniker: String, refiningDefinitions: Map<String, Definition>? = null): SpecData? {
            val specification = SwaggerSpec.loadFrom(reader)
            if (specification == null) {
                log.warn("Cannot read OpenAPI specification from empty file: $fileMoniker")
                return null
            }

            val editableResources = HashSet<ResourceIdentity>()
            specification.paths.forEach {
                val endpoint = it.value
                // Only POST, PUT and GET operations are inspected; other HTTP methods never link a
                // definition to a resource.
                val supportedOperations = listOf(
                        endpoint.post,
                        endpoint.put,
                        endpoint.get
                ).filterNotNull()
                if (supportedOperations.isEmpty()) return@forEach

                // For example, "/apis/apps/v1/deployments" splits into ["", "apis", "apps", "v1",
                // "deployments"], so index 1 is the API root and index 2 the group or version.
                val urlParts = it.key.split('/')
                if (urlParts.size < 3) return@forEach

                assert(urlParts[0] == "")
                for (operation in supportedOperations) {
                    var isReadOnly = false
                    // A body parameter such as "#/definitions/io.k8s.api.apps.v1.Deployment"
                    // yields "io.k8s.api.apps.v1.Deployment" and marks the resource editable.
                    var definitionRef: String? =
                            operation.parameters?.find { arg -> arg.name == "body" }?.schema?.ref?.split('/')?.lastOrNull()
                    if (definitionRef == null) {
                        isReadOnly = true
                        // Without a body the 200 response schema is used instead, and the resource
                        // is linked but not made editable by this operation.
                        definitionRef = operation.responses["200"]?.schema?.ref?.split('/')?.lastOrNull()
                    }
                    if (definitionRef == null) continue

                    val definition = specification.definitions[definitionRef] ?: continue
                    // The kind is the last dot segment, e.g. "Deployment" from
                    // "io.k8s.api.apps.v1.Deployment".
                    val kind = definitionRef.split('.').last()
                    // "/api/v1/pods" gives group "" and version "v1"; "/apis/apps/v1/..." gives
                    // group "apps" and version "v1". Other shapes, or an empty group or version
                    // segment, skip the operation.
                    val gvk = when {
                        urlParts[1] == "api" && urlParts[2] != "" ->
                            GroupVersionKind("", urlParts[2], kind)
                        urlParts[1] == "apis" && urlParts.size > 3 && urlParts[3] != "" ->
                            GroupVersionKind(urlParts[2], urlParts[3], kind)
                        else ->
                            null
                    } ?: continue
                    // One definition can collect several group/version/kinds when it is reachable
                    // from several paths.
                    definition.associateWith(gvk)
                    if (!isReadOnly) {
                        editableResources.add(ResourceIdentity.create(gvk))
                    }
                }
            }
            // A spec with no paths treats every group/version/kind its definitions already carry
            // as editable.
            if (specification.paths.isEmpty()) {
                specification.definitions.values.forEach {
                    it.groupVersionKinds.forEach {
                        editableResources.add(ResourceIdentity.create(it))
                    }
                }
            }


            // Only definitions and properties present in both specs are refined; refining entries
            // without a counterpart are ignored.
            if (refiningDefinitions != null) {
                val originalDefinitions = specification.definitions
                for ((definitionName, refiningDefinition) in refiningDefinitions) {
                    val refiningDefinitionProperties = refiningDefinition.properties
                    val originalDefinitionProperties = originalDefinitions[definitionName]?.properties ?: continue
                    for ((propertyName, refiningProperty) in refiningDefinitionProperties) {
                        originalDefinitionProperties[propertyName]?.applyRefinement(refiningProperty)
                    }
                }
            }

            val specInfo =
                    SpecInfo(specification.info?.title, specification.info?.version, fileMoniker)
            val definitions = specification.definitions.map {
                DefinitionInfo(it.key, it.value, specInfo)
            }
            return SpecData(
                    definitions,
                    editableResources
            )
        }

        /**
         * Same error policy as the Swagger variant: log, notify the handler, return null.
         */
        private fun readCrdSpec(specInfo: ExternalSpecInfo, readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): SpecData? =
                try {
                    InputStreamReader(specInfo.localFile.inputStream).use {
                        readCrdSpec(it, specInfo.description)
                    }
                } catch (ex: Exception) {
                    log.warn("Unable to read CRD specification from $specInfo", ex)
                    readErrorHandler?.invoke(specInfo, ex)
                    null
                }

        /**
         * Turns each CustomResourceDefinition document into one definition whose schema is shared
         * by all of the CRD's versions.
         */
        private fun readCrdSpec(reader: Reader, fileMoniker: String): SpecData {
            val editableResources = HashSet<ResourceIdentity>()
            val definitions = mutableListOf<DefinitionInfo>()
            for (crdResource in readResources(reader)) {
                if (crdResource.kind != "CustomResourceDefinition") continue
                val spec = crdResource.spec ?: continue
                // For v1beta1, unknown fields are preserved unless the flag is explicitly false;
                // for any other apiVersion only when it is explicitly true. A missing flag gives
                // true under v1beta1 and false under v1.
                val isBetaApi = (crdResource.apiVersion == "apiextensions.k8s.io/v1beta1")
                val preserveUnknownFields = (isBetaApi && spec.preserveUnknownFields != false)
                        || (!isBetaApi && spec.preserveUnknownFields == true)
                val specInfo = SpecInfo(null, null, fileMoniker, preserveUnknownFields, true)
                val group = spec.group ?: continue
                val kind = spec.names?.kind ?: continue
                val name = composeCRDName(crdResource) ?: continue
                // Combines the single `version` with the named `versions`, removing duplicates:
                // version "v1" plus versions [v1, v2] gives [v1, v2].
                val versions = listOfNotNull(spec.version).plus(spec.versions.mapNotNull { version -> version.name }).distinct()
                // A CRD without a validation schema still gets an empty definition, so its
                // resource stays known and editable.
                if (spec.validation == null) {
                    spec.validation = Validation(Definition())
                }
                if (spec.validation!!.openAPIV3Schema == null) {
                    spec.validation!!.openAPIV3Schema = Definition()
                }
                spec.validation?.openAPIV3Schema?.let { definition ->
                    versions.forEach { version ->
                        val gvk = GroupVersionKind(group, version, kind)
                        definition.associateWith(gvk)
                        editableResources.add(ResourceIdentity.create(gvk))
                        // apiVersion and kind are always plain strings
                        definition.properties.computeIfAbsent("apiVersion") { Definition().also { it.type = FieldType.STRING } }
                        definition.properties.computeIfAbsent("kind") { Definition().also { it.type = FieldType.STRING } }
                    }
                    // The definition is keyed by the composed namespace-qualified name rather than
                    // by kind.
                    definitions.add(DefinitionInfo(name, definition, specInfo))
                }
            }
            return SpecData(definitions, editableResources)
        }


        /**
         * Reads every document of a multi-document YAML stream.
         */
        private fun readResources(reader: Reader): List<CRDResource> {
            val yamlFactory = YAMLFactory()
            val mapper = ObjectMapper(yamlFactory).registerModule(SimpleModule())
            val result = mutableListOf<CRDResource>()
            val yamlReader = mapper.readerFor(CRDResource::class.java)
            val resources = yamlReader.readValues<CRDResource>(reader)
            while (resources.hasNextValue()) {
                try {
                    // A document that does not fit CRDResource is skipped. Other exceptions
                    // propagate, and the caller then discards the whole file.
                    result.add(resources.nextValue())
                } catch (ex: MismatchedInputException) {
                    // skip documents that don't map to a CRD resource
                }
            }
            return result
        }

        /**
         * A CRD named "foos.example.com" with no namespace gets the id "default.foos.example.com";
         * without a name the CRD is skipped.
         */
        private fun composeCRDName(crdResource: CRDResource): String? {
            val name = crdResource.metadata?.name ?: return null
            val namespace = crdResource.metadata?.namespace ?: "default"
            return "$namespace.$name"
        }

        private fun getRefiningSpec(classLoader: ClassLoader): SwaggerSpec? {
            // The refinement resource is required, and its absence fails with a
            // NullPointerException.
            val inputStream = classLoader.getResourceAsStream("api-spec/refine.json")!!
            return SwaggerSpec.loadFrom(InputStreamReader(inputStream, Charsets.UTF_8))
        }

        /**
         * Collects fields up the superclass chain recursively; `union` drops duplicates and puts
         * inherited fields before declared ones.
         */
        private fun getAllFields(type: Class<*>): List<Field> {
            val declaredFields: List<Field> = type.declaredFields.asList()
            return type.superclass?.let { superType ->
                getAllFields(superType).union(declaredFields).toList()
            } ?: declaredFields
        }

        /**
         * Copies by reflection every field, inherited ones included, whose value in
         * `refiningObject` is non-null onto the receiver. Null fields leave the receiver's value
         * unchanged.
         */
        private fun <T : Any> T.applyRefinement(refiningObject: T) {
            try {
                getAllFields(this.javaClass).forEach {
                    it.isAccessible = true
                    val value = it.get(refiningObject) ?: return@forEach
                    it.set(this, value)
                }
            } catch (e: IllegalAccessException) {
                throw RuntimeException(e)
            }

        }
    }

    /**
     * Title and version are null for CRD files, and `isCrd` is set only by the CRD reader.
     */
    class SpecInfo(val title: String?, val version: String?, val specFileMoniker: String?,
                   val preserveUnknownFields: Boolean = false, val isCrd: Boolean = false)
    /**
     * `id` is the definition key from a Swagger spec or the composed CRD name, and it is the key
     * `merge` overrides on.
     */
    class DefinitionInfo(val id: String, val definition: Definition, val specInfo: SpecInfo)
    class SpecData(val definitions: Collection<DefinitionInfo>, val editableResources: Set<ResourceIdentity>)
}
