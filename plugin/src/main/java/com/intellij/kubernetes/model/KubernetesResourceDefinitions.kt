/*
 * Finds the project's CustomResourceDefinition objects whose files are not among the configured
 * CRD paths or URLs. It expands each one into resource identities, one per version, each paired
 * with the defining file. The resolver is queried by kind only. Objects whose file path is in the
 * configured set are dropped. spec.group, spec.names.kind and the version names are then read from
 * each remaining object.
 */
package com.intellij.kubernetes.model

import com.intellij.kubernetes.KubernetesResolver
import com.intellij.kubernetes.config.readEffectiveCrdSpecPathsOrUrls
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.findKeyValue
import com.intellij.kubernetes.model.openapi.GroupVersionKind
import com.intellij.kubernetes.getVfsFile
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence

/**
 * A CRD without a file, a non-blank group, a non-blank kind or a non-blank version is skipped
 * silently. For example, group example.com, kind Widget and versions v1 and v1beta1 give two
 * identities that share one file.
 */
internal fun getNotConfiguredCustomResourceDefinitions(project: Project): ArrayList<Pair<ResourceIdentity, VirtualFile>> {
    // Exclusion uses exact string match against the virtual file path, so an entry written in
    // another form, such as a relative path or URL, does not exclude that file.
    val configuredCrdFilePaths = readEffectiveCrdSpecPathsOrUrls(project)
    val crds = project.service<KubernetesResolver>().findKubernetesResourceObjects(
        null,
        null,
        "CustomResourceDefinition")
        .filter {
            val file = it.getVfsFile()
            file != null && !configuredCrdFilePaths.contains(file.path)
        }

    val resourceIdsWithFile = ArrayList<Pair<ResourceIdentity, VirtualFile>>()
    for (crd in crds) {
        // The filter already dropped objects without a file. This line narrows the type to
        // non-null.
        val file = crd.getVfsFile() ?: continue
        val group = crd.findKeyValue("spec", "group")?.getEffectiveValueText()?.takeIf { it.isNotBlank() } ?: continue
        val kind = crd.findKeyValue("spec", "names", "kind")?.getEffectiveValueText()?.takeIf { it.isNotBlank() } ?: continue

        // "spec.versions[].name" takes precedence over the legacy single "spec.version"
        val names = crd.findKeyValue("spec", "versions")
            ?.let { (it.value as? YAMLSequence)?.items }
            ?.mapNotNull { (it.value as? YAMLMapping)?.findKeyValue("name")?.value }
            ?.mapNotNull { (it as? YAMLScalar)?.textValue }
            ?.filter { it.isNotBlank() }
            ?.takeIf { it.isNotEmpty() }
            ?: crd.findKeyValue("spec", "version")
                ?.let { (it.value as? YAMLScalar)?.textValue }
                ?.takeIf { it.isNotBlank() }
                ?.let { listOf(it) }
            ?: continue

        // Names are not deduplicated, so a repeated version name in spec.versions yields repeated
        // entries.
        for (version in names) {
            resourceIdsWithFile.add(ResourceIdentity.create(GroupVersionKind(group, version, kind)) to file)
        }
    }
    return resourceIdsWithFile
}
