/*
 * Shows a Test button that runs a supplied suspend test under a blocking modal progress and
 * reports the outcome in a wrapping, copyable label beside it. A click disables the button and
 * shows a progress message and icon. It then runs the test through runTestBlocking. Afterwards the
 * label shows one of three things: the returned string with an OK icon, an error message with an
 * error icon, or nothing after a cancel. Finally the button is enabled again and takes focus.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.messageOrClass
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.components.JBLabel
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBUI
import kotlinx.coroutines.CoroutineScope
import java.awt.FlowLayout
import javax.swing.JButton
import javax.swing.JPanel

internal class KubernetesTestButtonComponent(
  private val test: suspend CoroutineScope.() -> String
): JPanel(FlowLayout(0, 0, 0)) {

  private val button: JButton = JButton(KubernetesBundle.message("KubernetesTestButtonComponent.testButton.text"))
  private val resultLabel: JBLabel = JBLabel()

  init {
    resultLabel.setAllowAutoWrapping(true)
    resultLabel.setCopyable(true)
    resultLabel.border = JBUI.Borders.emptyLeft(10)
    add(button)
    add(resultLabel)
    button.addActionListener {
      button.setEnabled(false)
      // Set before the run because runTestBlocking reads this text back as the modal progress
      // title.
      resultLabel.text = KubernetesBundle.message("KubernetesTestButtonComponent.testResultLabel.progressTitle")
      resultLabel.icon = AllIcons.Actions.BuildLoadChanges
      // a cancelled test leaves neither a result nor an error
      val (result, error) = try {
        runTestBlocking(resultLabel.text) to null
      } catch (e: Exception) {
        null to e.takeIf { it !is ProcessCanceledException }
      }
      // A non-null result wins; when both are null after a cancel, the label text is cleared.
      resultLabel.text = result ?: error?.messageOrClass
      resultLabel.icon =
        if (result != null) AllIcons.General.InspectionsOK
        else if (error != null) AllIcons.General.BalloonError
        else null
      button.isEnabled = true
      button.requestFocus()
    }
  }

  @RequiresEdt
  private fun runTestBlocking(title: String): String =
    runWithModalProgressBlocking(ModalTaskOwner.component(this), title) { test() }

}
