/*
 * Builds a disk cache of JSON schema files for the resources of the model's main spec, in one
 * folder per spec version. ensureJsonSchemaExists rebuilds that folder when the stored version
 * number is missing or differs, or when the shared definitions file is absent. A rebuild writes
 * one definitions file and a small file per known resource that references into it. It also writes
 * a fallback schema per apiVersion and one for an undefined resource. getJsonSchemaFile only
 * composes a file name and returns it if that file exists, so it finds nothing until a rebuild has
 * run.
 */
package com.intellij.kubernetes.model

import com.google.gson.Gson
import com.google.gson.JsonPrimitive
import com.intellij.kubernetes.getApiVersion
import com.intellij.kubernetes.model.swagger20.Definition
import com.intellij.kubernetes.model.swagger20.FieldType
import com.intellij.kubernetes.model.swagger20.SwaggerSpec
import com.intellij.kubernetes.model.swagger20.TypeDef
import com.intellij.kubernetes.processHyperlinks
import com.intellij.openapi.util.io.FileUtil
import java.io.FileWriter
import java.nio.file.Files
import java.nio.file.Path
import java.util.Objects

class RegularJsonSchemaManager(
  private val model: KubernetesModel,
  rootJsonSchemaFolder: Path,
  private val modelDataLoader: () -> ModelData
) : JsonSchemaManager {

  /**
   * The folder is keyed by the spec version string; the !! makes construction fail when the
   * model's main spec has no version.
   */
  private val mySchemaFolder = rootJsonSchemaFolder.resolve(model.mainSpecInfo.version!!)

  override fun getJsonSchemaFile(resourceId: ResourceIdentity): Path? {
    // Returns null rather than a missing path, which is the case for resources that had no
    // definition when the folder was built.
    val result = composeSchemaFileName(mySchemaFolder, resourceId)
    val file = result.toFile()
    if (file.isFile) return result
    return null
  }

  override fun ensureJsonSchemaExists() {
    // The whole check-and-rebuild runs under one lock on this manager's folder path, so two calls
    // on the same manager cannot rebuild the folder at the same time.
    synchronized(mySchemaFolder) {
      val versionFile = mySchemaFolder.resolve("schema-version.txt")
      // An unreadable or non-numeric version file gives null, which forces a rebuild.
      val storedVersion = try {
        FileUtil.loadFile(versionFile.toFile()).toIntOrNull()
      }
      catch (e: Exception) {
        null
      }
      val currentVersion = calculateSchemaVersion()
      val definitionsFile = mySchemaFolder.resolve("_definitions.json")
      if (storedVersion == null || currentVersion != storedVersion || !Files.isRegularFile(definitionsFile)) {
        // The old folder is removed completely, so no per-resource files from an earlier spec
        // remain.
        FileUtil.delete(mySchemaFolder.toFile())
        Files.createDirectories(mySchemaFolder)
        val originalSpec = modelDataLoader()
        // If two definitions declare the same group/version/kind, the one later in the list wins.
        val definitionIdsByResources = HashMap<ResourceIdentity, String>()
        val specToWrite = SwaggerSpec().apply {
          for (definitionInfo in originalSpec.mainSpecData.definitions) {
            definitions[definitionInfo.id] = definitionInfo.definition
            for (gvk in definitionInfo.definition.groupVersionKinds) {
              definitionIdsByResources[ResourceIdentity.create(gvk)] = definitionInfo.id
            }
          }
        }
        // Sorted so that the generated enum lists keep a stable order between rebuilds.
        val apiVersions = model.mainApiVersions.sorted().toTypedArray()
        for (definition in specToWrite.definitions.values) {
          // Definitions that do not say whether extra keys are allowed are closed with false, so
          // JSON schema validation rejects unknown properties.
          if (definition.rawAdditionalProperties == null) {
            definition.rawAdditionalProperties = JsonPrimitive(false)
          }
          // Only the first group/version/kind decides which kinds are offered; without one, the
          // kind property stays unrestricted.
          val apiVersion = definition.groupVersionKinds.firstOrNull()?.apiVersion
          val apiVersionProp = definition.properties["apiVersion"]
          val kindProp = definition.properties["kind"]
          if (apiVersionProp != null && kindProp != null) {
            apiVersionProp.enumValues = apiVersions
            if (apiVersion != null) {
              kindProp.enumValues = model.getMainKinds(apiVersion).sorted().toTypedArray()
            }
          }
          // The definition itself is added to its properties so that its own description is
          // converted too. Clearing the plain description leaves only the HTML form, because Gson
          // omits null fields by default.
          for (it in definition.properties.values + definition) {
            val plainTextDescription = it.description
            if (plainTextDescription != null) {
              it.htmlDescription = convertToHTML(plainTextDescription)
              it.description = null
            }
          }
        }
        // IntOrString accepts either a string or an integer value
        specToWrite.definitions["io.k8s.apimachinery.pkg.util.intstr.IntOrString"] = Definition().apply {
          oneOf = arrayOf(TypeDef().apply {
            type = FieldType.STRING
          }, TypeDef().apply {
            type = FieldType.INTEGER
          })
        }
        val gson = Gson()
        gson.newJsonWriter(FileWriter(definitionsFile.toFile())).use { writer ->
          writer.indent = " "
          gson.toJson(specToWrite, SwaggerSpec::class.java, writer)
        }
        // Resources with no matching definition get no file.
        for (resourceKey in model.mainResourceIds) {
          val typeName = definitionIdsByResources[resourceKey]
          if (typeName != null) {
            FileWriter(composeSchemaFileName(mySchemaFolder, resourceKey).toFile()).use {
              it.write("""{ "${'$'}ref": "_definitions.json#/definitions/${typeName}" }""")
            }
          }
        }
        for (apiVersion in model.mainApiVersions) {
          // For example, "apps/v1" gives apps_v1__UndefinedResource.json, and the core "v1" gives
          // _v1__UndefinedResource.json.
          val undefinedResourceDefinition = createResourceDefinition(apiVersions, apiVersion)
          gson.newJsonWriter(
            FileWriter(composeSchemaFileName(mySchemaFolder, ResourceIdentity.createUnknown(apiVersion)).toFile())
          ).use { writer ->
            writer.indent = " "
            gson.toJson(undefinedResourceDefinition, Definition::class.java, writer)
          }
        }
        // With an empty group and version, the file name becomes ___UndefinedResource.json, and
        // its kind is not restricted.
        val undefinedResourceDefinition = createResourceDefinition(apiVersions, null)
        gson.newJsonWriter(FileWriter(composeSchemaFileName(mySchemaFolder, ResourceIdentity.UNDEFINED).toFile())).use { writer ->
          writer.indent = " "
          gson.toJson(undefinedResourceDefinition, Definition::class.java, writer)
        }
        // The version is written last, so an interrupted rebuild leaves no matching version and is
        // redone on the next call.
        FileUtil.writeToFile(versionFile.toFile(), currentVersion.toString())
      }
    }
  }

  /**
   * The kind enum is filled only when an apiVersion is given; with null, any kind string is
   * accepted.
   */
  private fun createResourceDefinition(apiVersions: Array<String>, apiVersion: String?) : Definition {
    val undefinedResourceDefinition = Definition()
    undefinedResourceDefinition.properties["apiVersion"] = Definition().apply {
      type = FieldType.STRING
      enumValues = apiVersions
    }
    undefinedResourceDefinition.properties["kind"] = Definition().apply {
      type = FieldType.STRING
      if (apiVersion != null) {
        enumValues = model.getMainKinds(apiVersion).sorted().toTypedArray()
      }
    }
    return undefinedResourceDefinition
  }

  private fun convertToHTML(plainTextDescription: String) = processHyperlinks(plainTextDescription)

  /**
   * An empty group still keeps its separator, giving a leading underscore.
   */
  private fun composeSchemaFileName(schemaFolder: Path, resourceId: ResourceIdentity): Path =
    schemaFolder.resolve("${resourceId.group}_${resourceId.version}_${resourceId.kind}.json")

  /**
   * The result changes whenever the hash of the spec version string changes, which forces a
   * rebuild.
   */
  private fun calculateSchemaVersion() = 310 + Objects.hashCode(model.mainSpecInfo.version)
}
