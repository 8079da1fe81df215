/*
 * Decides whether PSI files are Kubernetes YAML or JSON resources, Kustomize kustomization files,
 * strategic-merge patches or plain manifests, and finds the Kubernetes YAML meta types of
 * elements. Detection rests on top-level apiVersion and kind keys in the first document.
 * isKubernetesYaml caches its answer on each file, and most other predicates and the
 * getMetaTypeProvider chain build on it. The remaining helpers compose apiVersion strings, shorten
 * OpenAPI type names and turn URLs into links.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.json.JsonFileType
import com.intellij.json.psi.JsonObject
import com.intellij.kubernetes.helm.chart.Chart
import com.intellij.kubernetes.model.InlinePatchType
import com.intellij.kubernetes.model.KubernetesLabelContainer
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.kubernetes.model.shortName
import com.intellij.kubernetes.model.KustomizeInlinePatchMixin
import com.intellij.kubernetes.model.KustomizePatchStrategicMergeReferenceMarker
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * A null file gives false. Otherwise the answer is computed once and cached on the file, with the
 * file itself as the dependency, so it is recomputed after the file is modified.
 */
fun isKubernetesYaml(file: PsiFile?): Boolean {
  return if (file == null) false else CachedValuesManager.getCachedValue(
    file,
    object : CachedValueProvider<Boolean> {
      override fun compute(): CachedValueProvider.Result<Boolean> {
        return CachedValueProvider.Result.create(computeKubernetesYaml(file), file as PsiElement)
      }
    })
}

/**
 * Caches the same way as isKubernetesYaml, using the JSON check.
 */
fun isKubernetesJson(file: PsiFile?): Boolean {
  return if (file == null) false else CachedValuesManager.getCachedValue(
    file,
    object : CachedValueProvider<Boolean> {
      override fun compute(): CachedValueProvider.Result<Boolean> {
        return CachedValueProvider.Result.create(computeKubernetesJson(file), file as PsiElement)
      }
    })
}

/**
 * Only the file's first child is looked at, and it must be a JSON object with both properties;
 * {"kind":"Pod"} gives false. The inner return leaves the function with the let result, and a null
 * chain ends in false through == true.
 */
private fun computeKubernetesJson(file: PsiFile?): Boolean {
  return (file?.children?.firstOrNull() as? JsonObject)?.let {
    return (it.findProperty("apiVersion") != null && it.findProperty("kind") != null)
  } == true
}

/**
 * A file that declares apiVersion and kind is left out when the detector finds the `# no-k8s` directive on it.
 */
private fun computeKubernetesYaml(file: PsiFile?): Boolean =
  file is YAMLFile && isKubernetesDocument(file.documents.firstOrNull())
  && (getDeclaredResourceId(file.documents.firstOrNull()) == null
      || file.viewProvider.virtualFile.let { it is VirtualFileWindow || service<KubernetesYamlDetector>().looksLikeKubernetesYaml(file.project, it) })

/**
 * True when the document declares apiVersion and kind, when its file is named as a kustomization,
 * or when it is an injected fragment whose inline patch type is strategic merge.
 */
fun isKubernetesDocument(document: YAMLDocument?): Boolean {
  return getDeclaredResourceId(document) != null
         || isKustomizationVirtualFile(document?.getVfsFile())
         || KustomizeInlinePatchMixin.getInlinePatchTypeByInjectedPsi(document?.containingFile) == InlinePatchType.STRATEGIC_MERGE
}

/**
 * Gives null for a null document, for a top-level value that is not a mapping, or when either key
 * is missing. Keys are matched ignoring spaces, and the values are taken as their effective text.
 */
fun getDeclaredResourceId(document: YAMLDocument?): ResourceIdentity? {
  val topLevelMapping = document
    ?.topLevelValue
    ?.let { it as? YAMLMapping }
    ?: return null
  val apiVersionKeyVal = topLevelMapping.getKeyValueByKeyIgnoreSpaces("apiVersion") ?: return null
  val kindKeyVal = topLevelMapping.getKeyValueByKeyIgnoreSpaces("kind") ?: return null
  return ResourceIdentity.create(apiVersion = apiVersionKeyVal.getEffectiveValueText(),
                                 kind = kindKeyVal.getEffectiveValueText())
}

/**
 * The resource a mapping declares through its apiVersion and kind; null unless it has both.
 */
fun YAMLMapping?.getK8sResourceId(): ResourceIdentity? {
  if (this == null) return null
  val apiVersion = getKeyValueByKeyIgnoreSpaces("apiVersion") ?: return null
  val kind = getKeyValueByKeyIgnoreSpaces("kind") ?: return null
  return ResourceIdentity.create(apiVersion.getEffectiveValueText(), kind.getEffectiveValueText())
}

/**
 * Both meta type helpers give null when the element has no containing file or that file is not
 * Kubernetes YAML, since every path goes through getMetaTypeProvider(file).
 */
fun getK8sMetaType(element: PsiElement): YamlMetaType? = element.getK8sMetaTypeProxy()?.metaType

fun getValueK8sMetaType(keyValue: YAMLKeyValue): YamlMetaType? = keyValue.getValueK8sMetaTypeProxy()?.metaType

fun PsiElement.getK8sMetaTypeProxy(): YamlMetaTypeProvider.MetaTypeProxy? = getMetaTypeProvider(this)?.getMetaTypeProxy(this)

/**
 * The meta type of the value of a key, known from its key even while the value is still absent.
 */
fun YAMLKeyValue.getValueK8sMetaTypeProxy(): YamlMetaTypeProvider.MetaTypeProxy? = getMetaTypeProvider(this)?.getKeyValueMetaType(this)

/**
 * True for a YAML file named as a kustomization, or for one whose first document declares the
 * model's kustomization resource id; a null or non-YAML file gives false.
 */
fun isKustomizationPsiFile(psiFile: PsiFile?): Boolean =
  psiFile?.let {
    (it is YAMLFile) && (isKustomizationVirtualFile(it.getVfsFile())
                         || (getDeclaredResourceId(it.documents?.firstOrNull())
                               ?.let { id -> id == KubernetesModelAccessor.getInstance(it.project).model.kustomizationResourceId }
                             ?: false))
  } ?: false

/**
 * Injected fragments never count, even when their host is named kustomization. A null file passes
 * the type check and is then rejected by the name check.
 */
fun isKustomizationVirtualFile(vfsFile: VirtualFile?): Boolean {
  return vfsFile !is VirtualFileWindow && (isKustomizationYamlName(vfsFile))
}

/**
 * The name without its extension must equal "kustomization" exactly, case included, and the file
 * type must be YAML. So kustomization.yml qualifies, but Kustomization.yaml does not.
 */
fun isKustomizationYamlName(vfsFile: VirtualFile?): Boolean {
  return vfsFile
    ?.nameSequence
    ?.let { fileName ->
      StringUtil.equals(FileUtilRt.getNameWithoutExtension(fileName), "kustomization")
      && (FileTypeManager.getInstance().isFileOfType(vfsFile, YAMLFileType.YML))
    } ?: false
}

/**
 * Looks only at the declared id and not the file name: it needs a YAML file whose first document
 * declares some id other than the kustomization one. A file with no apiVersion or kind gives
 * false.
 */
fun isNonKustomizationK8sFile(item: PsiFileSystemItem?): Boolean =
  item?.let {
    (it is YAMLFile) && (getDeclaredResourceId(it.documents?.firstOrNull())
                           ?.let { id -> id != KubernetesModelAccessor.getInstance(it.project).model.kustomizationResourceId }
                         ?: false)
  } ?: false

/**
 * True for JSON-typed files and for YAML files that are not recognised as Kubernetes. A null file,
 * a file with no virtual file, or any other type gives false.
 */
fun isJsonOrNonK8sFile(file: PsiFile?): Boolean =
  file
    ?.let { psiFile ->
      psiFile.getVfsFile()
        ?.let { vfsFile ->
          FileTypeManagerEx.getInstance().run {
            isFileOfType(vfsFile, JsonFileType.INSTANCE)
            || (isYamlFile(vfsFile) && !isKubernetesYaml(psiFile as? YAMLFile))
          }
        }
    } ?: false

fun isKustomizeStrategicMergePatch(file: PsiFile?): Boolean {
  if (file == null) return false
  if (file !is YAMLFile) return false
  // An injected fragment is a patch when its host file is a kustomization
  if (file.getVfsFile() is VirtualFileWindow) {
    // The host is found through the window's delegate; if the host has no YAML PSI, the fragment
    // is not a patch.
    val hostPsiFile = PsiManager.getInstance(file.project)
      .findFile((file.getVfsFile() as VirtualFileWindow).delegate) as? YAMLFile
      ?: return false
    return isKustomizationPsiFile(hostPsiFile)
  }
  // Otherwise the file is a patch when at least one reference to it comes from a strategic-merge
  // patch entry. stopOnFirst stops the search at the first such reference.
  return getKustomizeStrategicMergePatchReferences(file, true).isNotEmpty()
}

/**
 * Returns an empty list when the file is not Kubernetes YAML. With stopOnFirst the result holds at
 * most one reference.
 */
fun getKustomizeStrategicMergePatchReferences(file: PsiFile, stopOnFirst : Boolean = false): Collection<PsiReference> {
  if (!isKubernetesYaml(file)) {
    return emptyList()
  }
  val metaTypeProvider = KubernetesModelAccessor.getInstance(file.project).model.metaTypeProvider
  return ReferencesSearch
    .search(file)
    .run {
      // A reference whose element is not a scalar, or whose value has no meta type, yields null,
      // which fails the marker check.
      val predicate = {
        ref : PsiReference ->
        ref.element.let {
          (it as? YAMLScalar)
            ?.let { metaTypeProvider.getValueMetaType(it)?.metaType }
            .let { it is KustomizePatchStrategicMergeReferenceMarker }
        }
      }
      // firstOrNull stops at the first match, while filter walks every search result.
      if (stopOnFirst) listOfNotNull(firstOrNull(predicate)) else filter(predicate)
    }
}

/**
 * The non-null assertion on file is reached only after isKubernetesYaml has returned true, which
 * requires a non-null file. A Helm chart template is never a plain file.
 */
fun isPlainKubernetesFile(file: PsiFile?): Boolean =
  isKubernetesYaml(file)
  && (!isKustomizationVirtualFile(file?.getVfsFile()))
  && (!isKustomizeStrategicMergePatch(file))
  && (Chart.getChartByTemplateElement(file!!) == null)

fun YamlMetaType.isKubernetesLabelContainer(): Boolean {
  return this == KubernetesLabelContainer
}

/**
 * True only for model definitions whose shortName is exactly "ObjectMeta".
 */
fun YamlMetaType.isObjectMeta(): Boolean {
  return (this is KubernetesModelDefinition) && shortName == "ObjectMeta"
}

/**
 * Uses the YAML tree of the holder's file, so a file with no YAML PSI gives null.
 */
fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? =
  holder.file.viewProvider.getPsi(YAMLLanguage.INSTANCE)?.let { getMetaTypeProvider(it) }

fun getMetaTypeProvider(element: PsiElement): YamlMetaTypeProvider? =
  element.containingFile?.let { getMetaTypeProvider(it) }

/**
 * Non-Kubernetes files give null. The project overload always returns the project model's
 * provider.
 */
fun getMetaTypeProvider(file: PsiFile): YamlMetaTypeProvider? =
  if (isKubernetesYaml(file)) getMetaTypeProvider(file.project) else null

fun getMetaTypeProvider(project: Project): YamlMetaTypeProvider =
  KubernetesModelAccessor.getInstance(project).model.metaTypeProvider

/**
 * The core group is empty, so ("", "v1") gives "v1", while ("apps", "v1") gives "apps/v1".
 */
fun composeApiVersion(group: String, version: String) = if (group.isEmpty()) version else "$group/$version"

val GroupVersionKind.apiVersion
  get() = composeApiVersion(group, version)

/**
 * Only the first matching prefix, in the given order, is removed; if none match, str is returned
 * unchanged.
 */
fun stripAnyLeading(str: String, vararg prefixes:String): String {
  return prefixes.find { str.startsWith(it) }?.let { str.substring(it.length) } ?: str;
}

/**
 * Order matters here: "io.k8s.kubernetes.pkg.api.v1.Pod" becomes "v1.Pod", but it would become
 * "api.v1.Pod" if the shorter "io.k8s.kubernetes.pkg." prefix came first.
 */
private val PREFIXES_TO_STRIP = arrayOf(
  "io.k8s.kubernetes.pkg.api.",
  "io.k8s.kubernetes.pkg.apis.",
  "io.k8s.kubernetes.pkg.",
  "io.k8s.api."
)

/**
 * For apimachinery names, a leading "apis." is dropped, so
 * "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta" becomes "meta.v1.ObjectMeta". Without it only
 * the last segment is kept, so "...pkg.api.resource.Quantity" becomes "Quantity". Other names lose
 * one prefix: "io.k8s.api.apps.v1.Deployment" becomes "apps.v1.Deployment".
 */
fun shortenTypeName(fullTypeName: String): String =
        if (fullTypeName.startsWith(K8S_APIMACHINERY_PREFIX))
          fullTypeName.substring(K8S_APIMACHINERY_PREFIX.length).let {
            val apis = "apis."
            if (it.startsWith(apis)) it.substring(apis.length) else it.split('.').last()
          }
        else
          stripAnyLeading(fullTypeName, *PREFIXES_TO_STRIP)

/**
 * It is checked before PREFIXES_TO_STRIP, so apimachinery names never reach stripAnyLeading.
 */
private const val K8S_APIMACHINERY_PREFIX = "io.k8s.apimachinery.pkg."

/**
 * Plain description text as HTML: each http(s) URL in it becomes a link.
 */
fun String.processHyperlinks(): String = replace(Regex("""https?://[^\s<>"')\]]+""")) { "<a href=\"${it.value}\">${it.value}</a>" }
