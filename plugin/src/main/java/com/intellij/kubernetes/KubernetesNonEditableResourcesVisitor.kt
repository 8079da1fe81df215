/*
 * Checks each YAML document against the current Kubernetes model and registers a problem on the
 * apiVersion or kind key-value when the model lists that version, or that kind under that version,
 * as non-editable.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.ResourceIdentity
import org.jetbrains.yaml.meta.impl.YamlMetaTypeInspectionBase
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLMapping

class KubernetesNonEditableResourcesVisitor(val holder: ProblemsHolder) : YamlMetaTypeInspectionBase.SimpleYamlPsiVisitor() {
  override fun visitYAMLDocument(document: YAMLDocument) {
    val project = holder.project
    val k8Model = KubernetesModelAccessor.getInstance(project).model
    // Documents whose top level is not a mapping, or that lack apiVersion, get no check at all; a
    // kind without an apiVersion is ignored.
    val mapping = (document.topLevelValue as? YAMLMapping) ?: return
    val apiVersionKeyVal = mapping.getKeyValueByKeyIgnoreSpaces("apiVersion")
    val kindKeyVal = mapping.getKeyValueByKeyIgnoreSpaces("kind")
    if (apiVersionKeyVal == null) {
      return
    }
    // The apiVersion check does not end the visit, so one document can receive both an apiVersion
    // problem and a kind problem.
    val apiVersion = apiVersionKeyVal.getEffectiveValueText()
    if (k8Model.nonEditableFullApiVersions.contains(apiVersion)) {
      val msg = KubernetesBundle.getText("NonEditableResourcesInspection.noneditable.apiVersion", apiVersion)
      holder.registerProblem(apiVersionKeyVal, msg, ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }

    if (kindKeyVal == null) {
      return
    }

    val kind = kindKeyVal.getEffectiveValueText()
    // The kind is looked up together with its apiVersion, so the same kind under a version that is
    // not listed is not flagged.
    val resourceId = ResourceIdentity.create(apiVersion, kind)
    if (k8Model.nonEditableResources.contains(resourceId)) {
      val msg = KubernetesBundle.getText("NonEditableResourcesInspection.noneditable.kind", kind, apiVersion)
      holder.registerProblem(kindKeyVal, msg, ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
    }
  }
}
