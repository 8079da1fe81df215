/*
 * Builds one Kubernetes schema model from three sources: a zipped Swagger spec embedded for the
 * main API version, embedded common Swagger specs, and external files that are either Swagger JSON
 * or YAML CRD manifests. load turns each source into SpecData, which holds the definitions and the
 * resource identities that count as editable. merge then folds these in order, so a later
 * definition with the same id replaces an earlier one. For Swagger, group/version/kind comes from
 * REST paths; for CRDs it comes from spec.group, names.kind and the versions. A failed external
 * read is logged, reported and dropped, while a missing or unreadable embedded spec throws.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.databind.MappingIterator
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.intellij.kubernetes.isYamlFile
import com.intellij.kubernetes.model.openapi.FieldType
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.kubernetes.model.openapi.Info
import com.intellij.kubernetes.model.openapi.OpenApiSpec
import com.intellij.kubernetes.model.openapi.SchemaObject
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.ReflectionUtil
import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader
import java.util.zip.ZipInputStream
import kotlin.text.Charsets.UTF_8

/**
 * Only built by load. Holds the main spec, the merged definitions keyed by DefinitionInfo.id, and
 * the union of editable resources from all specs.
 */
class ModelData private constructor(
  val mainSpecData: SpecData,
  val mergedDefinitions: Map<String, DefinitionInfo>,
  val editableResources: Set<ResourceIdentity>) {

  companion object {
    private val log = Logger.getInstance(ModelData::class.java)

    fun load(modelSettings: KubernetesModelSettings,
             readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): ModelData {
      val mainSpec = readEmbeddedZippedSwaggerSpec(modelSettings.mainApiVersion)
      // Embedded specs come before external ones, so an external definition wins an id clash in
      // merge. A failed external read yields null and is skipped by mapNotNull.
      val addedSpecs = (modelSettings.embeddedSpecs.map { readEmbeddedCommonSwaggerSpec(it.name, it.version) }
                        + modelSettings.externalSpecs.mapNotNull { readSpec(it, readErrorHandler) })
      return merge(mainSpec, addedSpecs)
    }

    private fun merge(mainSpec: SpecData, addedSpec: List<SpecData>): ModelData {
      val mergedDefinitions = HashMap<String, DefinitionInfo>()
      val editableResources = HashSet<ResourceIdentity>()

      (listOf(mainSpec) + addedSpec).forEach {
        it.definitions.forEach { def ->
          mergedDefinitions[def.id] = def
        }
        editableResources.addAll(it.editableResources)
      }
      return ModelData(mainSpec, mergedDefinitions, editableResources)
    }

    private fun readSpec(specPath: ExternalSpecInfo, readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): SpecData? =
      if (isYamlFile(specPath.localFile)) {
        readCrdSpec(specPath, readErrorHandler)
      }
      else {
        readSwaggerSpec(specPath, readErrorHandler)
      }

    private fun readEmbeddedZippedSwaggerSpec(name: String): SpecData {
      val grandCallerClass = ReflectionUtil.getGrandCallerClass()!!
      val classLoader = grandCallerClass.classLoader
      // For example, name "1.20" resolves to api-spec/1.20/openapi-2.0.zip through the
      // caller-derived class loader.
      classLoader.getResourceAsStream("api-spec/$name/openapi-2.0.zip")
        ?.let {
          try {
            ZipInputStream(it).use {
              // Only the first entry of the zip is read.
              it.nextEntry
              // The return leaves readEmbeddedZippedSwaggerSpec straight from inside the inline
              // lambdas. The !! turns an empty spec into an exception.
              InputStreamReader(it, UTF_8).use { swaggerReader ->
                return readSwaggerSpec(swaggerReader, "embedded", RefinementApplier(classLoader, name),
                  Info("Kubernetes", "v$name.x"))!!
              }
            }
          }
          catch (e: IOException) {
            throw RuntimeException("Error reading Swagger resource.", e)
          }
        }
      // Reached only when the resource stream is null.
      throw RuntimeException("Unknown Kubernetes API version: $name")
    }

    private fun readEmbeddedCommonSwaggerSpec(name: String, version: String?): SpecData {
      val grandCallerClass = ReflectionUtil.getGrandCallerClass()!!
      val classLoader = grandCallerClass.classLoader
      // For example, name "foo" with version "1" gives api-spec/common/foo-1.json.
      val specName = if (version != null) "$name-$version" else name
      classLoader.getResourceAsStream("api-spec/common/$specName.json")
        ?.let {
          try {

            InputStreamReader(it, UTF_8).use { swaggerReader -> return readSwaggerSpec(swaggerReader, "embedded")!! }
          }
          catch (e: IOException) {
            throw RuntimeException("Error reading Swagger resource.", e)
          }
        }
      throw RuntimeException("Unknown common resource: $name")
    }

    private fun readSwaggerSpec(specInfo: ExternalSpecInfo,
                                readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): SpecData? {
      return try {
        InputStreamReader(specInfo.localFile.inputStream).use { swaggerReader ->
          readSwaggerSpec(swaggerReader, specInfo.description, defaultSpecInfoPattern = null)
        }
      }
      catch (e: Exception) {
        log.warn("Unable to read OpenAPI specification from $specInfo", e)
        readErrorHandler?.invoke(specInfo, e)
        null
      }
    }

    private fun readSwaggerSpec(swaggerReader: Reader,
                                fileMoniker: String,
                                refinementApplier: RefinementApplier? = null,
                                defaultSpecInfoPattern: Info? = null): SpecData? {
      // A null result means the input held no spec, as the warning below reports.
      val openApiSpec: OpenApiSpec? = OpenApiSpec.loadFrom(swaggerReader)
      if (openApiSpec == null) {
        log.warn("Cannot read OpenAPI specification from empty file: $fileMoniker")
        return null
      }
      val editableResources = HashSet<ResourceIdentity>()

      for ((key, endpoint) in openApiSpec.paths) {
        // Only POST, PUT and GET operations are checked.
        val operations = listOfNotNull(endpoint.post, endpoint.put, endpoint.get)
        if (operations.isEmpty()) continue
        // "/apis/apps/v1/namespaces/{namespace}/deployments" splits to ["", "apis", "apps", "v1",
        // ...], giving group "apps" and version "v1". "/api/v1/pods" gives group "" and version
        // "v1".
        val path = key.split('/')
        // Paths with fewer than three segments are skipped, such as "/version", which splits to
        // ["", "version"].
        if (path.size < 3) continue
        assert(path[0] == "")
        for (operation in operations) {
          var readOnlyResource = false
          // Takes the last segment of the body parameter's $ref, e.g.
          // "#/definitions/io.k8s.api.apps.v1.Deployment" gives "io.k8s.api.apps.v1.Deployment".
          // Without a body, the 200 response schema is used and the resource is treated as
          // read-only.
          val definitionId = operation.parameters?.firstOrNull { it.name == "body" }?.schema?.ref?.split('/')?.lastOrNull()
                             ?: run {
                               readOnlyResource = true
                               operation.responses["200"]?.schema?.ref?.split('/')?.lastOrNull()
                             }
          if (definitionId == null) continue
          val definition = openApiSpec.definitions[definitionId]
          if (definition == null) continue
          // For the example id above, kind is "Deployment".
          val kind = definitionId.split('.').last()

          val gvk = if (path[1] == "api" && path[2] != "")
            GroupVersionKind("", path[2], kind)
          else if (path[1] == "apis" && path.size > 3 && path[3] != "")
            GroupVersionKind(path[2], path[3], kind)
          else null
          if (gvk != null) {
            // The gvk is attached even for read-only resources; only editableResources depends on
            // the body check.
            definition.associateWith(gvk)
            if (!readOnlyResource) {
              editableResources.add(ResourceIdentity.create(gvk))
            }
          }
        }
      }
      if (openApiSpec.paths.isEmpty()) {
        // Without paths, every group/version/kind known from the definitions counts as editable
        for (definition in openApiSpec.definitions.values) {
          for (gvk in definition.groupVersionKinds) {
            editableResources.add(ResourceIdentity.create(gvk))
          }
        }
      }
      // Refinements run after gvk association and before the definitions are wrapped in
      // DefinitionInfo.
      refinementApplier?.apply(openApiSpec)
      // Fallbacks apply only when a default pattern is given, as it is for the embedded main spec.
      // There a missing version or "unversioned" becomes e.g. "v1.20.x".
      val specTitle = openApiSpec.info?.title.let {
        if (defaultSpecInfoPattern != null && it == null) defaultSpecInfoPattern.title
        else it
      }
      val specVersion = openApiSpec.info?.version.let {
        if (defaultSpecInfoPattern != null && (it == null || it == "unversioned")) defaultSpecInfoPattern.version
        else it
      }
      val specInfo = SpecInfo(specTitle,
                              specVersion,
                              fileMoniker)
      // Every definition from this spec shares the same SpecInfo.
      val definitions = openApiSpec.definitions.map {
        DefinitionInfo(it.key, it.value, specInfo)
      }
      return SpecData(definitions, editableResources)
    }

    private fun readCrdSpec(specInfo: ExternalSpecInfo,
                            readErrorHandler: ((ExternalSpecInfo, Exception) -> Unit)?): SpecData? {
      return try {
        InputStreamReader(specInfo.localFile.inputStream).use { swaggerReader ->
          readCrdSpec(swaggerReader, specInfo.description)
        }
      }
      catch (e: Exception) {
        log.warn("Unable to read CRD specification from $specInfo", e)
        readErrorHandler?.invoke(specInfo, e)
        null
      }
    }

    private fun readCrdSpec(swaggerReader: Reader, fileMoniker: String): SpecData {
      val editableResources = HashSet<ResourceIdentity>()
      val definitions = ArrayList<DefinitionInfo>()

      for (crdResource in readResources(swaggerReader)) {
        // Other documents in the YAML stream are ignored.
        if (crdResource.kind != "CustomResourceDefinition") continue
        val crdSpec = crdResource.spec ?: continue
        val isBetaApi = crdResource.apiVersion == "apiextensions.k8s.io/v1beta1"
        // v1beta1 preserves unknown fields unless the flag is explicitly false, so null means
        // true. Other API versions preserve them only when the flag is explicitly true.
        val preserveUnknownFields = (isBetaApi && crdSpec.preserveUnknownFields != false
                                     || !isBetaApi && crdSpec.preserveUnknownFields == true)
        val specInfo = ModelData.SpecInfo(null, null, fileMoniker, preserveUnknownFields, true)
        val group = crdSpec.group ?: continue
        val kind = crdSpec.names?.kind ?: continue
        // A CRD missing its group, kind or metadata name is skipped.
        val crdName = composeCRDName(crdResource) ?: continue

        if (isBetaApi) {
          // In v1beta1 one schema covers every version. distinct removes the top-level version
          // when it is also listed in versions.
          val versions = (listOfNotNull(crdSpec.version) + crdSpec.versions.mapNotNull { it.name }).distinct()
          // A missing validation or schema is created and written back into crdSpec, so every
          // v1beta1 CRD gets a definition, even an empty one.
          val openAPIV3Schema = (crdSpec.validation ?: Validation(SchemaObject()).also { crdSpec.validation = it })
                                  .openAPIV3Schema ?: SchemaObject().also { crdSpec.validation!!.openAPIV3Schema = it }
          for (version in versions) {
            prepareSchemaObject(group, version, kind, openAPIV3Schema, editableResources)
          }
          // One definition per CRD, with the id crdName.
          definitions.add(DefinitionInfo(crdName, openAPIV3Schema, specInfo))
        }
        else {
          // For non-beta CRDs each version carries its own schema. Versions without a name or
          // schema are skipped, and the definition id is crdName plus "." plus the version name.
          for (version in crdSpec.versions) {
            val name = version.name ?: continue
            val schema = version.schema ?: continue
            val openAPIV3Schema = schema.openAPIV3Schema ?: continue
            prepareSchemaObject(group, name, kind, openAPIV3Schema, editableResources)
            definitions.add(DefinitionInfo("$crdName.$name", openAPIV3Schema, specInfo))
          }
        }
      }
      return SpecData(definitions, editableResources)
    }

    private fun prepareSchemaObject(group: String, version: String, kind: String, def: SchemaObject, editableResources: MutableSet<ResourceIdentity>) {
      val gvk = GroupVersionKind(group, version, kind)
      // Ties the schema to its gvk and marks that gvk as editable.
      def.associateWith(gvk)
      editableResources.add(ResourceIdentity.create(gvk))
      // Adds apiVersion and kind as string properties when the CRD schema lacks them. Existing
      // definitions are kept as they are.
      def.properties.computeIfAbsent("apiVersion") {
        SchemaObject().apply { type = FieldType.STRING }
      }
      def.properties.computeIfAbsent("kind") {
        SchemaObject().apply { type = FieldType.STRING }
      }
    }

    private fun readResources(swaggerReader: Reader): List<CRDResource> {
      val mapper = ObjectMapper(YAMLFactory())
      mapper.registerModule(SimpleModule())
      val result = ArrayList<CRDResource>()
      // readValues walks every document of a multi-document YAML stream.
      val iterator: MappingIterator<CRDResource> = mapper.readerFor(CRDResource::class.java).readValues(swaggerReader)
      while (iterator.hasNextValue()) {
        try {
          result.add(iterator.nextValue())
        }
        catch (e: MismatchedInputException) {
          // documents that don't map onto CRDResource are skipped
        }
      }
      return result
    }

    private fun composeCRDName(crdResource: CRDResource): String? {
      val name = crdResource.metadata?.name ?: return null
      // For example, metadata.name "crontabs.stable.example.com" with no namespace gives
      // "default.crontabs.stable.example.com".
      val namespace = crdResource.metadata?.namespace ?: "default"
      return "$namespace.$name"
    }
  }

  /**
   * Holds what one spec contributes: its definitions and the resources writable through it.
   */
  class SpecData(val definitions: Collection<DefinitionInfo>, val editableResources: Set<ResourceIdentity>)

  /**
   * id is the definition key used for merging, e.g. a Swagger definition name or a composed CRD
   * name.
   */
  class DefinitionInfo(val id: String, val definition: SchemaObject, val specInfo: SpecInfo)

  /**
   * For CRDs, title and version are null and isCrd is true. preserveUnknownFields is set only by
   * CRD parsing.
   */
  class SpecInfo(val title: String?, val version: String?, val specFileMoniker: String?,
                 val preserveUnknownFields: Boolean = false, val isCrd: Boolean = false)
}
