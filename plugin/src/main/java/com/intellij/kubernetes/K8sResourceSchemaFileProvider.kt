/*
 * Links one JSON schema file to the JSON documents whose root object's "apiVersion" and "kind"
 * resolve to a given resource identity. isAvailable first filters by file type, then inside a read
 * action takes the root JSON object and compares the identity cached on it with resourceId.
 * ResourceKeyProvider computes that identity through the model, and the cached value is dropped
 * when the containing file or the model accessor changes. The schema is embedded and hidden from
 * users, and the reported third-party information is the main spec's title and version.
 */
package com.intellij.kubernetes

import com.intellij.json.JsonFileType
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider
import com.jetbrains.jsonSchema.extension.SchemaType

class K8sResourceSchemaFileProvider(
  private val resourceId: ResourceIdentity,
  private val psiManager: PsiManager,
  private val modelAccessor: KubernetesModelAccessor,
  private val mySchemaFile: VirtualFile
) : JsonSchemaFileProvider {

  override fun isAvailable(file: VirtualFile): Boolean {
    if (!FileTypeManagerEx.getInstance().isFileOfType(file, JsonFileType.INSTANCE)) return false

    // PSI access below requires a read action, and any file whose root is not a JSON object is
    // rejected before the lookup.
    return ApplicationManager.getApplication().runReadAction(Computable {
      val psiFile = psiManager.findFile(file) ?: return@Computable false
      val topLevelValue = (psiFile as? JsonFile)?.topLevelValue
      val rootJsonObject = topLevelValue as? JsonObject ?: return@Computable false
      // The identity is cached per root object, so repeated availability checks on an unchanged
      // file skip reparsing apiVersion and kind.
      val actualResourceKey = CachedValuesManager.getCachedValue(rootJsonObject, ResourceKeyProvider(rootJsonObject, modelAccessor))
      resourceId == actualResourceKey
    })
  }

  override fun getSchemaFile(): VirtualFile = mySchemaFile

  override fun getSchemaType() = SchemaType.embeddedSchema

  override fun getName() = "Kubernetes"

  override fun isUserVisible() = false

  /**
   * The result is built from the model's main spec info, for example "title 1.2" when the title is
   * "title" and the version is "1.2".
   */
  override fun getThirdPartyApiInformation(): String? {
    val specInfo = modelAccessor.model.mainSpecInfo
    return "${specInfo.title} ${specInfo.version}"
  }

  companion object {
    private class ResourceKeyProvider(private val rootJsonObject: JsonObject,
                                      private val modelAccessor: KubernetesModelAccessor)
      : CachedValueProvider<ResourceIdentity> {
      override fun compute(): CachedValueProvider.Result<ResourceIdentity>? {
        // A missing "apiVersion" or "kind" property yields no identity at all, so the file does
        // not match.
        val apiVersionProperty = rootJsonObject.findProperty("apiVersion") ?: return null
        val kindProperty = rootJsonObject.findProperty("kind") ?: return null
        // Values that are not string literals, such as numbers, become null and are passed to the
        // model as null.
        val actualApiVersion = (apiVersionProperty.value as? JsonStringLiteral)?.let { StringUtil.unquoteString(it.text) }
        val actualKind = (kindProperty.value as? JsonStringLiteral)?.let { StringUtil.unquoteString(it.text) }
        return CachedValueProvider.Result(
          modelAccessor.model.getMainApiResourceId(actualApiVersion, actualKind),
          rootJsonObject.containingFile, modelAccessor
        )
      }
    }
  }
}
