/*
 * Handles a gutter icon click by logging a usage event and loading the targets through
 * targetLoader only at that moment. An empty result shows emptyMessage in a short-lived error
 * balloon above the click point. Otherwise a titled popup list of the targets opens at the mouse
 * event.
 */
package com.intellij.kubernetes.references

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.ide.util.DefaultPsiElementCellRenderer
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import java.awt.event.MouseEvent

class LazyTargetListNavigationHandler<T : PsiElement>(
  private val project: Project,
  private val title : String,
  private val emptyMessage : String,
  internal val targetLoader: () -> Collection<NavigatablePsiElement>) : GutterIconNavigationHandler<T> {

    override fun navigate(event: MouseEvent, elt: T) {
        KubernetesUsageTriggerCollector.LABEL_CONTAINER_GUTTER_NAVIGATION_FEATURE_ID.log(project)
        // The loader runs on every click, so the list reflects the project as it is when clicked,
        // not when the marker was made.
        val targets = targetLoader().toTypedArray()
        if (targets.isEmpty()) {
          HintUtil.createErrorLabel(emptyMessage).let {
            // Adds 2 units of padding above and below the message and 7 to the left and right.
            it.border = JBUI.Borders.empty(2, 7, 2, 7)
            // The balloon fades out after 3000 ms and uses the error fill color.
            JBPopupFactory.getInstance().createBalloonBuilder(it)
                .setFadeoutTime(3000)
                .setFillColor(HintUtil.getErrorColor())
                .createBalloon()
                .show(RelativePoint(event), Balloon.Position.above)
          }
        } else {
          PsiElementListNavigator.openTargets(event, targets, title, null, DefaultPsiElementCellRenderer())
        }
    }
}
