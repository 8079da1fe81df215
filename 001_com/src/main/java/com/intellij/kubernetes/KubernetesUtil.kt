/*
 * Decides whether a PSI file is a Kubernetes YAML or JSON manifest and caches that answer per
 * file. It then uses the answer to find Kustomize patch references and to hand out the project's
 * YAML meta-type provider only for Kubernetes YAML. YAML detection reads the first document's
 * top-level apiVersion and kind keys, or accepts a kustomization file name. JSON detection checks
 * the same two keys on the file's first child. String helpers compose apiVersion text and shorten
 * fully qualified Kubernetes type names.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.json.psi.JsonObject
import com.intellij.kubernetes.model.KubernetesLabelContainer
import com.intellij.kubernetes.model.KubernetesModelDefinition
import com.intellij.kubernetes.model.KustomizeK8sResourceReferenceType
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.kubernetes.model.swagger20.GroupVersionKind
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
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

private const val K8S_APIMACHINERY_PREFIX = "io.k8s.apimachinery.pkg."

fun isKubernetesYaml(file: PsiFile?): Boolean {
    if (file == null) {
        return false
    }
    // The cached result depends only on the file, so it is recomputed after the file changes.
    // getKustomizePatchReferences and getMetaTypeProvider reuse it through this function.
    return CachedValuesManager.getCachedValue(file) {
        val isKubernetesYaml = computeKubernetesYaml(file)
        CachedValueProvider.Result(isKubernetesYaml, file)
    }
}

fun isKubernetesJson(file: PsiFile?): Boolean {
    if (file == null) {
        return false
    }
    return CachedValuesManager.getCachedValue(file) {
        val isKubernetesJson = computeKubernetesJson(file)
        CachedValueProvider.Result(isKubernetesJson, file)
    }
}

/**
 * Returns null unless the top-level value is a mapping holding both apiVersion and kind keys.
 * Whether that pair is accepted is left to ResourceIdentity.create.
 */
fun getDeclaredResourceId(document: YAMLDocument?): ResourceIdentity? {
    val topLevelKeyValues = document?.topLevelValue as? YAMLMapping ?: return null
    val apiVersionKeyVal = topLevelKeyValues.getKeyValueByKeyIgnoreSpaces("apiVersion") ?: return null
    val kindKeyVal = topLevelKeyValues.getKeyValueByKeyIgnoreSpaces("kind") ?: return null
    val apiVersion = apiVersionKeyVal.effectiveValueText
    val kind = kindKeyVal.effectiveValueText
    return ResourceIdentity.create(apiVersion, kind)
}

/**
 * A kustomization file counts as Kubernetes even when it lacks apiVersion and kind.
 */
fun isKubernetesDocument(document: YAMLDocument?): Boolean {
    return getDeclaredResourceId(document) != null || isKustomizationFile(document?.vfsFile)
}

fun isKustomizationFile(vfsFile: VirtualFile?): Boolean {
    // Matches names whose part before the extension is exactly "kustomization", such as
    // kustomization.yaml, and then also requires the YAML file type. The !! is reached only after
    // the name check passed, so vfsFile is non-null there.
    return StringUtil.equals(vfsFile?.nameSequence?.let { FileUtilRt.getNameWithoutExtension(it) }, "kustomization")
            && FileTypeManager.getInstance().isFileOfType(vfsFile!!, YAMLFileType.YML)
}

fun isKustomizePatch(file: PsiFile?): Boolean {
    if (file == null) {
        return false
    }
    if (file.isDirectory) {
        return false
    }
    return getKustomizePatchReferences(file, true).isNotEmpty()
}

/**
 * Only Kubernetes YAML files are searched. A reference counts when its element is a scalar whose
 * meta type is a Kustomize resource reference and whose nearest enclosing key is
 * patchesStrategicMerge.
 */
fun getKustomizePatchReferences(file: PsiFile, stopOnFirst: Boolean = false): Collection<PsiReference> {
    if (!isKubernetesYaml(file)) {
        return emptyList()
    }
    val referencesSearch = ReferencesSearch.search(file)
    val metaTypeProvider = KubernetesModelAccessor.getInstance(file.project).metaTypeProvider
    val predicate: (PsiReference) -> Boolean = {
        it.element is YAMLScalar
                && metaTypeProvider.getValueMetaType(it.element as YAMLScalar)?.metaType is KustomizeK8sResourceReferenceType
                && it.element.getTypedAncestorOrSelf(YAMLKeyValue::class.java)?.effectiveKeyText == "patchesStrategicMerge"
    }
    // With stopOnFirst the search ends at the first match and yields a list of zero or one
    // references, which is all isKustomizePatch needs.
    if (stopOnFirst) {
        return listOfNotNull(referencesSearch.firstOrNull(predicate))
    }
    return referencesSearch.filter(predicate)
}

fun YamlMetaType.isKubernetesLabelContainer(): Boolean {
    return this == KubernetesLabelContainer
}


fun YamlMetaType.isObjectMeta(): Boolean {
    return this is KubernetesModelDefinition && this.shortName == "ObjectMeta"
}

private fun computeKubernetesJson(file: PsiFile?): Boolean {
    // Only the file's first child is checked, and it must be a JSON object carrying both
    // apiVersion and kind properties.
    val element = file?.children?.firstOrNull()
    val json = element as? JsonObject
    return json != null && json.findProperty("apiVersion") != null && json.findProperty("kind") != null
}

private fun computeKubernetesYaml(file: PsiFile?): Boolean {
    // Only the first YAML document decides; later documents in a multi-document file are not
    // looked at.
    return isKubernetesDocument((file as? YAMLFile ?: return false).documents.firstOrNull())
}

val ProblemsHolder.metaTypeProvider: YamlMetaTypeProvider?
    get() {
        // Takes the YAML tree from the view provider, so files without one give null.
        val psi = this.file.viewProvider.getPsi(YAMLLanguage.INSTANCE)
        return psi?.let { getMetaTypeProvider(it) }
    }

fun getMetaTypeProvider(element: PsiElement): YamlMetaTypeProvider? {
    return element.containingFile?.let { getMetaTypeProvider(it) }
}

fun getMetaTypeProvider(file: PsiFile): YamlMetaTypeProvider? {
    return if (isKubernetesYaml(file)) getMetaTypeProvider(file.project) else null
}

fun getMetaTypeProvider(project: Project): YamlMetaTypeProvider {
    return KubernetesModelAccessor.getInstance(project).metaTypeProvider
}

/**
 * An empty group stands for the core API group: "" and "v1" give "v1", while "apps" and "v1" give
 * "apps/v1".
 */
fun composeApiVersion(group: String, version: String): String {
    if (group.isEmpty()) {
        return version
    }
    return "$group/$version"
}

val GroupVersionKind.apiVersion: String get() = composeApiVersion(this.group, this.version)

/**
 * Returns the first matching prefix in argument order, not the longest one.
 */
fun findPrefix(str: String, vararg prefixes: String) = prefixes.find { str.startsWith(it) }

fun stripAnyLeading(str: String, vararg prefixes: String) : String {
    val prefix: String? = findPrefix(str, *prefixes)
    return prefix?.let { str.substring(it.length) } ?: str
}

/**
 * Order matters because findPrefix takes the first match, so the longer "api." and "apis." forms
 * must come before "io.k8s.kubernetes.pkg.".
 */
private val PREFIXES_TO_STRIP: Array<String> = arrayOf("io.k8s.kubernetes.pkg.api.",
    "io.k8s.kubernetes.pkg.apis.",
    "io.k8s.kubernetes.pkg.",
    "io.k8s.api.")

fun shortenTypeName(fullTypeName: String): String {
    // apimachinery types keep the path after "apis.", otherwise only the last segment is kept
    val apis = "apis."
    // For example, "io.k8s.apimachinery.pkg.apis.meta.v1.ObjectMeta" becomes "meta.v1.ObjectMeta",
    // and "io.k8s.apimachinery.pkg.util.intstr.IntOrString" becomes "IntOrString".
    if (fullTypeName.startsWith(K8S_APIMACHINERY_PREFIX)) {
        val tmp = fullTypeName.substring(K8S_APIMACHINERY_PREFIX.length)

        if (tmp.startsWith(apis)) {
            return tmp.substring(apis.length)
        }

        return tmp.split('.').last()
    }

    // Other names lose only one known prefix, so "io.k8s.api.core.v1.Pod" becomes "core.v1.Pod".
    // Names matching no prefix are returned unchanged.
    return stripAnyLeading(fullTypeName, *PREFIXES_TO_STRIP)
}
