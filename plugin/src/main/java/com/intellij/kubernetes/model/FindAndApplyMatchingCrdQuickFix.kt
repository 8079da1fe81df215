/*
 * Offers a quick fix on a YAML scalar that moves the caret to the end of the scalar and runs smart
 * completion there. When completion finishes with no items, the empty lookup is closed and a
 * warning balloon appears above the caret. The balloon's hyperlink opens the Kubernetes settings
 * page. When there are items, completion proceeds as usual. The fix edits nothing itself, so both
 * previews are empty.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionPhase
import com.intellij.codeInsight.completion.CompletionProgressIndicator
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.impl.CompletionServiceImpl
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.kubernetes.config.KubernetesConfigurable
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.endOffset
import com.intellij.ui.awt.RelativePoint
import javax.swing.event.HyperlinkEvent
import org.jetbrains.yaml.psi.YAMLScalar

@Suppress("IntentionDescriptionNotFoundInspection")
internal class FindAndApplyMatchingCrdQuickFix(scalarValue: YAMLScalar) : LocalQuickFixAndIntentionActionOnPsiElement(scalarValue) {
  /**
   * The family name is the same as the display text.
   */
  override fun getFamilyName(): String {
    return text
  }

  override fun getText(): String {
    return KubernetesBundle.message("FindAndApplyMatchingCrdQuickFix.text")
  }

  override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    // Without an editor there is no caret or popup to work with, so the fix does nothing.
    if (editor == null) return
    invokeSmartCompletionAndShowWarningIfResultIsEmpty(project, editor, endElement)
  }

  /**
   * Both preview overloads return EMPTY, because invoking the fix only starts completion.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY

  override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  private fun invokeSmartCompletionAndShowWarningIfResultIsEmpty(project: Project, editor: Editor, endElement: PsiElement) {
    // The caret is moved first so completion runs at the end of the scalar rather than wherever
    // the caret was.
    editor.caretModel.currentCaret.moveToOffset(endElement.endOffset)
    // Completion is deferred to a later UI event, after this quick fix invocation has returned.
    invokeLater {
      object : CodeCompletionHandlerBase(CompletionType.SMART) {
        override fun completionFinished(indicator: CompletionProgressIndicator?, hasModifiers: Boolean) {
          // A null indicator, like a non-empty result, goes to the default handling in the else
          // branch.
          if (indicator != null && indicator.lookup.items.isEmpty()) {
            // Instead of the default end-of-completion handling, the empty lookup is closed and
            // the phase is reset to NoCompletion before the balloon is shown.
            LookupManager.hideActiveLookup(indicator.project)
            CompletionServiceImpl.setCompletionPhase(CompletionPhase.NoCompletion)
            JBPopupFactory.getInstance()
              .createHtmlTextBalloonBuilder(KubernetesBundle.message("FindAndApplyMatchingCrdQuickFix.no.crd.found.text"),
                                            MessageType.WARNING) {
                // Only activated links open settings; hover enter and exit events are ignored.
                if (it?.eventType != HyperlinkEvent.EventType.ACTIVATED) return@createHtmlTextBalloonBuilder
                ShowSettingsUtil.getInstance().showSettingsDialog(project, KubernetesConfigurable::class.java)
              }
              .createBalloon()
              .show(RelativePoint(editor.contentComponent, editor.visualPositionToXY(editor.caretModel.currentCaret.visualPosition)),
                    Balloon.Position.above)
          }
          else {
            // Non-empty results get the default handling, so the user can pick from the lookup.
            super.completionFinished(indicator, hasModifiers)
          }
        }
      }.invokeCompletion(project, editor)
    }
  }
}
