/*
 * Handles a gutter icon click by calling the target loader on each click, then shows either an
 * error balloon or a popup listing the PSI targets. In that popup, YAML key-values and documents
 * are rendered compactly. For elements that belong to a chart, the container column holds the
 * chart name plus the file's path relative to the chart's base directory.
 */
package com.intellij.kubernetes.helm

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.ide.util.DefaultPsiElementCellRenderer
import com.intellij.kubernetes.getEffectiveValueText
import com.intellij.kubernetes.getVfsFile
import com.intellij.kubernetes.helm.chart.ChartManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiElement
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBUI
import java.awt.event.MouseEvent
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence

class ChartValuesOverrideNavigationHandler<T : PsiElement>(
  private val project: Project,
  @NlsContexts.PopupTitle private val title: String,
  @NlsContexts.HintText private val emptyMessage: String,
  private val targetLoader: () -> Collection<NavigatablePsiElement>
 ) : GutterIconNavigationHandler<T> {

  override fun navigate(event: MouseEvent, elt: T) {
    val targets = targetLoader().toTypedArray()
    // With no targets, emptyMessage appears above the click point in an error-colored balloon that
    // fades after 3000 ms.
    if (targets.isEmpty()) {
      val hint = HintUtil.createErrorLabel(emptyMessage)
      hint.border = JBUI.Borders.empty(2, 7, 2, 7)
      JBPopupFactory.getInstance().createBalloonBuilder(hint)
        .setFadeoutTime(3000)
        .setFillColor(HintUtil.getErrorColor())
        .createBalloon()
        .show(RelativePoint(event), Balloon.Position.above)
    }
    else {
      PsiElementListNavigator.openTargets(event, targets, title, null, object : DefaultPsiElementCellRenderer() {
        override fun getElementText(element: PsiElement?): String {
          // Nested values collapse to {...} or [...], while scalar text longer than 20 characters
          // is cut at its end with an ellipsis, keeping only its start.
          return when (element) {
            is YAMLKeyValue -> when (val valueElement = element.value) {
              is YAMLMapping -> "${element.keyText}: {...}"
              is YAMLSequence -> "${element.keyText}: [...]"
              else -> "${element.keyText}: ${StringUtil.shortenTextWithEllipsis(element.getEffectiveValueText(), 20, 0, true)}"
            }
            is YAMLDocument -> "{...}"
            else -> super.getElementText(element)
          }
        }
        override fun getContainerText(element: PsiElement?, name: String?): String? {
          // Elements that ChartManager cannot place in a chart fall back to the default container
          // text.
          val chart = element?.let { project.service<ChartManager>().findChartByDefinitionElement(it) }
            ?: return super.getContainerText(element, name)
          val chartPath = chart.baseDir.path
          // inside a chart, a file outside the chart directory gets no container text at all
          val elementVfsFile = element.getVfsFile() ?: return null
          val pathInChart = FileUtil.getRelativePath(chartPath, elementVfsFile.path, '/') ?: return null
          // For example, a chart named web with base directory /repo/charts/web and a file
          // /repo/charts/web/templates/deploy.yaml yields web/templates/deploy.yaml.
          return "${chart.name}/${pathInChart}"
        }
      })
    }
  }

}
