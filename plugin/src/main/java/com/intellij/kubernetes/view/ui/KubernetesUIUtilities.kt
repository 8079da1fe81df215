/*
 * Provides small Swing helpers for the Kubernetes view. One helper attaches a data provider that
 * answers help-topic requests to a component. Another builds a read-only HTML label, whose text
 * can be selected and copied, inside a transparent panel. The last two set the placeholder text of
 * a browse-button text field and read its text as an optional path.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.components.JBTextField
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.uiDesigner.core.GridLayoutManager
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JPanel

internal fun JComponent.setupContextSensitiveHelp() {
  // Components that already implement DataProvider are skipped so their own provider keeps
  // answering; all others get the help provider registered through DataManager.
  if (this !is DataProvider) DataManager.registerDataProvider(this, k8sHelpDataProvider())
}

internal fun k8sHelpDataProvider(): DataProvider {
  // Only HELP_ID requests get the fixed help topic; every other key returns null.
  return DataProvider { dataId ->
    if (!PlatformCoreDataKeys.HELP_ID.`is`(dataId)) return@DataProvider null
    "services.tool.window.kubernetes"
  }
}


/**
 * Creates an html label based on [javax.swing.JEditorPane],
 * which allows to select and copy text.
 *
 * @return panel with embedded html label
 */
internal fun createCopyableLabel(labelText: String): JComponent {
  val label = JEditorPane().apply {
    background = UIUtil.TRANSPARENT_COLOR
    border = JBUI.Borders.empty()
    caretPosition = 0
    // Content type is set before text so the text is parsed as HTML rather than shown as plain
    // markup.
    contentType = "text/html"
    isEditable = false
    isOpaque = false
    // The label text is XML-escaped, then split into lines joined by br tags, so "a<b" followed by
    // a newline and "c" becomes "a&lt;b<br>c".
    text = """
      <html>
        <head>
          ${UIUtil.getCssFontDeclaration(StartupUiUtil.getLabelFont(), null, null, null)}
          <style>
            body {
              text-align: center;
              white-space: normal;
              background: transparent;
              color: #${ColorUtil.toHex(NamedColorUtil.getInactiveTextColor())};
            }
          </style>
        </head>
        <body>${StringUtil.splitByLines(StringUtil.escapeXmlEntities(labelText), false).joinToString("<br>")}</body>
      </html>
    """.trimIndent()
  }
  val panel = JPanel(GridLayoutManager(1, 1)).also { panel ->
    panel.border = JBUI.Borders.empty()
    panel.isOpaque = false
    GridConstraints().run {
      // Horizontal fill stretches the label across the single grid cell, so the centered text
      // wraps at the panel's width.
      fill = GridConstraints.FILL_HORIZONTAL
      panel.add(label, this)
    }
  }
  return panel
}

/**
 * Assumes the inner field is a JBTextField; any other type makes the cast throw.
 */
internal fun TextFieldWithBrowseButton.setEmptyText(emptyText: String) {
  (textField as JBTextField).emptyText.setText(emptyText)
}

/**
 * Empty or whitespace-only text reads as null.
 */
internal val TextFieldWithBrowseButton.path: String?
  get() = text.nullize(true)
