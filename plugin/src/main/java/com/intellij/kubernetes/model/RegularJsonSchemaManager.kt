/*
 * Generates and serves JSON Schema files for Kubernetes resources, in one folder per spec version.
 * ensureJsonSchemaExists must run before getJsonSchemaFile can find anything. It rebuilds the
 * folder whenever the stored schema version is missing or stale. It writes one shared
 * _definitions.json, small per-resource files that reference it, and fallback files for unknown
 * kinds. Definitions come from the modelDataLoader, are rewritten, then serialized with Jackson,
 * while the model supplies the API versions, kinds and resource ids.
 */
package com.intellij.kubernetes.model

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.util.DefaultIndenter
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.kubernetes.apiVersion
import com.intellij.kubernetes.model.openapi.FieldType
import com.intellij.kubernetes.model.openapi.OpenApiSpec
import com.intellij.kubernetes.model.openapi.SchemaObject
import com.intellij.kubernetes.processHyperlinks
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.SmartList
import java.io.FileWriter
import java.nio.file.Files
import java.nio.file.Path

class RegularJsonSchemaManager(
  private val model: KubernetesModel,
  rootJsonSchemaFolder: Path,
  private val modelDataLoader: () -> ModelData
) : JsonSchemaManager {
  /**
   * Each spec version gets its own subfolder; the !! throws at construction if the main spec has
   * no version.
   */
  private val mySchemaFolder: Path = rootJsonSchemaFolder.resolve(model.mainSpecInfo.version!!)

  override fun getJsonSchemaFile(resourceId: ResourceIdentity): Path? {
    val result = composeSchemaFileName(mySchemaFolder, resourceId)
    // Returns null when the file was never generated, for example before ensureJsonSchemaExists or
    // for a resource with no matching definition.
    return if (result.toFile().isFile) result else null
  }

  /**
   * Ensures that the schema folder must contain '_definitions.json' and all existing resource id descendants of '_definitions.json'
   */
  override fun ensureJsonSchemaExists() {
    // Calls to this method on the same manager run one at a time, so two rebuilds never
    // interleave.
    synchronized(mySchemaFolder) {
      val versionFile = mySchemaFolder.resolve("schema-version.txt")
      var version = try {
        FileUtil.loadFile(versionFile.toFile()).toIntOrNull()
      } catch (_: Exception) {
        null
      }
      val currentVersion = calculateSchemaVersion()
      val definitionsFile = mySchemaFolder.resolve("_definitions.json")
      // Rebuild when the version file is unreadable or not a number, when the spec version
      // changed, or when the definitions file is gone.
      if (version == null || currentVersion != version || !Files.isRegularFile(definitionsFile)) {
        // Wiping the whole folder removes per-resource files from an older model that would
        // otherwise still be found.
        FileUtil.delete(mySchemaFolder.toFile())
        Files.createDirectories(mySchemaFolder)
        val originalSpec = modelDataLoader()
        val definitionIdsByResources = HashMap<ResourceIdentity, String>()
        val specToWrite = OpenApiSpec()

        originalSpec.mainSpecData.definitions.forEach { definitionInfo ->
          specToWrite.definitions[definitionInfo.id] = definitionInfo.definition
          definitionInfo.definition.groupVersionKinds.forEach { definitionIdsByResources[ResourceIdentity.create(it)] = definitionInfo.id }
        }

        val apiVersions = model.mainApiVersions.sorted()
        specToWrite.definitions.values.forEach {
          // Definitions that say nothing about additionalProperties are closed, so a schema
          // validator rejects keys absent from the spec.
          if (!it.isAdditionalPropertiesSet) it.setBooleanAdditionalProperties(false)

          val apiVersion = it.groupVersionKinds.firstOrNull()?.apiVersion

          val apiVersionProp = it.properties["apiVersion"]
          val kindProp = it.properties["kind"]
          // Only definitions with both apiVersion and kind properties get enums. Kind is limited
          // to the kinds of the definition's first group/version/kind, and stays open when it has
          // none.
          if (apiVersionProp  != null && kindProp != null) {
            apiVersionProp.enum = SmartList(apiVersions)
            if (apiVersion != null) {
              kindProp.enum = SmartList(model.getMainKinds(apiVersion).sorted())
            }
          }

          ((it.properties.values) + (it)).forEach { schemaObject ->
            val description = schemaObject.description
            // Descriptions move into htmlDescription for the definition and its direct properties
            // only; nested schemas keep theirs.
            if (description != null) {
              schemaObject.htmlDescription = convertToHTML(description)
              schemaObject.description = null
            }
          }
        }

        val intType = SchemaObject().also { it.type = FieldType.INTEGER }
        val stringType = SchemaObject().also { it.type = FieldType.STRING }
        // IntOrString accepts either a string or an integer
        specToWrite.definitions["io.k8s.apimachinery.pkg.util.intstr.IntOrString"] = SchemaObject().also {
          it.oneOf = listOf(stringType, intType)
        }

        ObjectMapper().apply {
          // NON_NULL drops the descriptions nulled above instead of writing them as null.
          setSerializationInclusion(JsonInclude.Include.NON_NULL)
        }.also { mapper ->
          val indenter = DefaultIndenter("  ", DefaultIndenter.SYS_LF)
          val printer = DefaultPrettyPrinter().apply {
            indentObjectsWith(indenter)
            indentArraysWith(indenter)
          }
          FileWriter(definitionsFile.toFile()).use { mapper.writer(printer).writeValue(it, specToWrite) }

          model.mainResourceIds.forEach { key ->
            val typeName = definitionIdsByResources[key]
            if (typeName != null) {
              // Resources with no definition get no file, so getJsonSchemaFile returns null for
              // them; otherwise the file holds only a $ref into _definitions.json.
              FileWriter(composeSchemaFileName(mySchemaFolder, key).toFile()).use { writer -> writer.write("""{ "${'$'}ref": "_definitions.json#/definitions/$typeName" }""") }
            }
          }
          model.mainApiVersions.forEach { apiVersion ->
            val undefinedResourceDefinition = createResourceDefinition(apiVersions, apiVersion)
            // Each API version gets a fallback file under the sentinel kind, allowing any of that
            // version's known kinds.
            FileWriter(composeSchemaFileName(mySchemaFolder, ResourceIdentity.createUnknown(apiVersion)).toFile()).use { mapper.writeValue(it, undefinedResourceDefinition) }
          }
          val undefinedResourceDefinition = createResourceDefinition(apiVersions, null)
          // The final fallback, for UNDEFINED, leaves kind unconstrained because no API version is
          // known.
          FileWriter(composeSchemaFileName(mySchemaFolder, ResourceIdentity.UNDEFINED).toFile()).use { mapper.writeValue(it, undefinedResourceDefinition) }
        }

        // Written last: if any step above throws, the folder has no version file, so the next call
        // rebuilds again.
        FileUtil.writeToFile(versionFile.toFile(), currentVersion.toString())
      }
    }
  }

  /**
   * Builds a minimal schema that limits apiVersion to the given list and, when apiVersion is
   * non-null, kind to that version's sorted kinds.
   */
  private fun createResourceDefinition(apiVersions: List<String>, apiVersion: String?): SchemaObject =
    SchemaObject().also {
      it.properties["apiVersion"] = SchemaObject()
        .also {
          it.type = FieldType.STRING
          it.enum = SmartList(apiVersions)
        }
      it.properties["kind"] = SchemaObject()
        .also {
          it.type = FieldType.STRING
          if (apiVersion != null) it.enum = SmartList(model.getMainKinds(apiVersion).sorted())
        }
    }

  private fun convertToHTML(plainTextDescription: String): String = plainTextDescription.processHyperlinks()

  private fun composeSchemaFileName(schemaFolder: Path, resourceId: ResourceIdentity): Path {
    // Example: group apps, version v1 and kind Deployment give apps_v1_Deployment.json; an empty
    // core group gives _v1_Pod.json.
    return schemaFolder.resolve("${resourceId.group}_${resourceId.version}_${resourceId.kind}.json")
  }

  /**
   * The stored number changes whenever the hash of the spec version string changes, which triggers
   * a rebuild.
   */
  private fun calculateSchemaVersion() = 341 + model.mainSpecInfo.version.hashCode()
}
