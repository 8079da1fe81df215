/*
 * Warns on YAML documents whose top-level mapping declares an apiVersion, or an apiVersion and
 * kind pair, that the project's Kubernetes model marks as non-editable. The visitor checks each
 * document on its own: it reads the model, looks up both keys, and registers a problem on the
 * matching key-value.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.kubernetes.model.ResourceIdentity
import com.intellij.psi.PsiElementVisitor
import org.jetbrains.yaml.meta.impl.YamlMetaTypeInspectionBase
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

class KubernetesNonEditableResourcesInspection : YamlMetaTypeInspectionBase() {

  /**
   * The package-qualified call is needed because this override has the same name as the top-level
   * function it delegates to.
   */
  override fun getMetaTypeProvider(holder: ProblemsHolder): YamlMetaTypeProvider? = com.intellij.kubernetes.getMetaTypeProvider(holder)

  override fun doBuildVisitor(holder: ProblemsHolder, metaTypeProvider: YamlMetaTypeProvider): PsiElementVisitor {
    return object : SimpleYamlPsiVisitor() {
      override fun visitYAMLDocument(document: YAMLDocument) {
        val model: KubernetesModel = KubernetesModelAccessor.getInstance(holder.project).model
        val topLevelValue = document.topLevelValue
        // Documents whose root is a sequence or scalar are skipped.
        if (topLevelValue !is YAMLMapping) {
          return
        }

        val apiVersionKeyVal: YAMLKeyValue? = topLevelValue.getKeyValueByKeyIgnoreSpaces("apiVersion")
        val kindKeyVal: YAMLKeyValue? = topLevelValue.getKeyValueByKeyIgnoreSpaces("kind")
        // With no apiVersion, the kind is not checked either, because the resource identity needs
        // both values.
        if (apiVersionKeyVal == null) {
          return
        }
        val apiVersion: String = apiVersionKeyVal.getEffectiveValueText()
        if (model.nonEditableFullApiVersions.contains(apiVersion)) {
          val msg: String = KubernetesBundle.message("NonEditableResourcesInspection.noneditable.apiVersion", apiVersion)
          holder.registerProblem(apiVersionKeyVal, msg, ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
        }

        // This check is independent of the apiVersion check above, so one document can get a
        // problem on both keys.
        if (kindKeyVal != null) {
          val kind: String = kindKeyVal.getEffectiveValueText()
          val resourceId = ResourceIdentity.create(apiVersion, kind)
          if (model.nonEditableResources.contains(resourceId)) {
            holder.registerProblem(kindKeyVal, KubernetesBundle.message("NonEditableResourcesInspection.noneditable.kind", kind, apiVersion),
                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
          }
        }

      }
    }
  }

}
