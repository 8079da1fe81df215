/*
 * Quick fix that deletes a duplicated environment variable entry from a YAML sequence and records
 * each use in usage statistics.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.PostprocessReformattingAspect

import org.jetbrains.yaml.psi.YAMLSequenceItem

internal class RemoveDuplicatedEnvVarQuickFix(envVarItem: YAMLSequenceItem): LocalQuickFixOnPsiElement(envVarItem) {

   override fun getFamilyName(): String {
      return KubernetesBundle.message("KubernetesEnvVarInspection.quickfix.name")
   }

   override fun getText(): String {
      return familyName
   }

   /**
    * Returns an empty preview, so no diff of the deletion is shown before the fix is applied.
    */
   override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
      return IntentionPreviewInfo.EMPTY
   }

   override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
      // startElement is the sequence item given to the constructor, so the cast holds for items
      // this fix was built with.
      val seqItem = startElement as YAMLSequenceItem
      // Automatic reformatting is held off while the item is removed, so the deletion does not
      // reformat the surrounding YAML.
      PostprocessReformattingAspect.getInstance(project).disablePostprocessFormattingInside {
         deleteSequenceItem(seqItem)
      }
      // Logged only after the deletion, once for each applied fix.
      KubernetesUsageTriggerCollector.REMOVE_DUPLICATE_ENVVAR_FEATURE_ID.log(project)
   }
}
