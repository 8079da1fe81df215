/*
 * Reports YAML values that the Kubernetes meta types do not allow, but skips some key-values whose
 * content comes from a template language, then hands all other key-values to the base checker.
 */
package com.intellij.kubernetes

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.templateLanguages.OuterLanguageElement
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider
import org.jetbrains.yaml.meta.impl.YamlUnknownValuesInspectionBase
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLPsiElement

class KubernetesUnknownValuesInspection : YamlUnknownValuesInspectionBase() {

  override fun doBuildVisitor(holder: ProblemsHolder, metaTypeProvider: YamlMetaTypeProvider) : PsiElementVisitor {
    return object : ValuesChecker(holder, metaTypeProvider) {
      // values containing or followed by template-language elements are not checked
      override fun visitYAMLKeyValue(keyValue: YAMLKeyValue) {
        if (keyValue.value != null && (keyValue.value as YAMLPsiElement?).containsOtherLanguageElement()) {
          return
        }
        if (keyValue.value == null) {
          // With no value, the elements after the key are scanned up to the next YAML element, and
          // a template element found on the way means a template supplies the value.
          var element: PsiElement? = getNextElement(keyValue)
          while (element != null && element !is YAMLPsiElement) {
            if (element is OuterLanguageElement) {
              return
            }
            element = getNextElement(element)
          }
        }

        // The base value check runs only when neither template case applied.
        super.visitYAMLKeyValue(keyValue)
      }
    }
  }

  override fun getMetaTypeProvider(holder: ProblemsHolder) = com.intellij.kubernetes.getMetaTypeProvider(holder)
}
