/*
 * A modal dialog that collects a Helm repository name, URL and optional username and password.
 * Private backing fields are bound to the text fields and written back when the panel is applied.
 * The public getters trim the name, URL and username but return the password exactly as typed. The
 * name and URL fields become read-only when the given repository already fixes them. The password
 * field is enabled only while a non-blank username is entered.
 */
package com.intellij.kubernetes.ui

import com.intellij.kubernetes.helm.RemoteHelmDependencyRepository
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import com.intellij.ui.layout.enteredTextSatisfies
import com.intellij.ui.scale.JBUIScale
import java.awt.Dimension
import java.net.URI
import javax.swing.JComponent

class HelmAddRepositoryDialog(
  project: Project,
  private val repo: RemoteHelmDependencyRepository,
  predefinedRepoName: String?,
  predefinedRepoUrl: String?
) : DialogWrapper(project, false, IdeModalityType.PROJECT) {
  /**
   * A null predefined value becomes an empty string, so the name or URL field starts empty and
   * fails apply validation until the user types something.
   */
  private var _repoName = predefinedRepoName ?: ""
  private var _repoUrl = predefinedRepoUrl ?: ""
  private var _username = ""
  private var _password = ""

  val repoName: String
    get() = _repoName.trim()

  val repoUrl: String
    get() = _repoUrl.trim()

  val username: String
    get() = _username.trim()

  /**
   * Left untrimmed, so leading or trailing spaces in a password are kept.
   */
  val password: String
    get() = _password

  init {
    // The title reuses the quick-fix name and capitalizes each of its words.
    title = StringUtil.capitalizeWords(
      KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.name"), true)
    // init() must run after the title is set, because it builds the dialog content by calling
    // createCenterPanel.
    init()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      group(KubernetesBundle.message("HelmAddRepositoryDialog.basic.parameters")) {
        row(KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.enter.repository.name")) {
          textField()
            .text(_repoName)
            .bindText(::_repoName)
            .resizableColumn()
            .align(AlignX.FILL)
            .validationOnInput {
              val text = (component as JBTextField).text
              // The space check runs first, so a name of three spaces gets the no-spaces message
              // rather than the empty message.
              if (text.contains(' ')) error(KubernetesBundle.message("HelmAddRepository.no.spaces.allowed.message"))
              else if (text.isBlank()) error(KubernetesBundle.message("HelmAddRepositoryDialog.must.not.be.empty.message"))
              else null
            }
            .validationOnApply {
              val text = (component as JBTextField).text
              if (text.isBlank()) error(KubernetesBundle.message("HelmAddRepositoryDialog.must.not.be.empty.message"))
              else null
            }
            .apply {
              // A repository with a known alias keeps its name fixed
              if (repo.alias != null) {
                component.isEditable = false
              }
              else {
                // A freshly entered name gets keyboard focus, so the user can start typing at
                // once.
                focused()
              }
            }
          resizableRow()
        }
        row(KubernetesBundle.message("HelmChartUnknownValuesInspection.add.repository.quickfix.enter.repository.url")) {
          textField()
            .text(_repoUrl)
            .bindText(::_repoUrl)
            .resizableColumn()
            .align(AlignX.FILL)
            .validationOnInput {
              // This check runs on each keystroke, so an emptied URL is flagged immediately, while
              // the URI parse waits until apply.
              val text = (component as JBTextField).text
              if (text.isBlank()) error(KubernetesBundle.message("HelmAddRepositoryDialog.must.not.be.empty.message"))
              else null
            }
            .validationOnApply {
              val text = (component as JBTextField).text
              // The URI constructor throws URISyntaxException on malformed input; any exception
              // counts as invalid. Blank text is rejected here as well, since URI("") parses
              // without error.
              val uri = try {
                URI(text)
              }
              catch (e: Exception) {
                null
              }
              if (text.isBlank()) error(KubernetesBundle.message("HelmAddRepositoryDialog.must.not.be.empty.message"))
              else if (uri == null) error(KubernetesBundle.message("HelmAddRepositoryDialog.invalid.url.message"))
              else null
            }
            .apply {
              // Widens the URL field to at least 400 pixels, scaled for HiDPI, and keeps the
              // current minimum height.
              component.minimumSize = Dimension(JBUIScale.scale(400), component.minimumSize.height)
              if (repo.specifiedUrl != null) {
                component.isEditable = false
              }
              else {
                focused()
              }
            }
          resizableRow()
        }
      }
      collapsibleGroup(KubernetesBundle.message("HelmAddRepositoryDialog.authentication.parameters")) {
        // The username field is assigned inside the first row but read by the password row's
        // enable condition and apply check, so the username row must be built first.
        lateinit var usernameField: Cell<JBTextField>
        row("${KubernetesBundle.message("HelmAddRepositoryDialog.username")}:") {
          resizableRow()
          usernameField = textField()
            .resizableColumn()
            .align(AlignX.FILL)
            .bindText(this@HelmAddRepositoryDialog::_username)
            .validationOnInput {
              val text = (component as JBTextField).text
              // An empty username is allowed; only spaces are rejected.
              if (text.contains(' ')) error(KubernetesBundle.message("HelmAddRepository.no.spaces.allowed.message"))
              else null
            }
        }
        row("${KubernetesBundle.message("HelmAddRepositoryDialog.password")}:") {
          resizableRow()
          passwordField()
            .resizableColumn()
            .align(AlignX.FILL)
            .bindText(this@HelmAddRepositoryDialog::_password)
            .enabledIf(usernameField.component.enteredTextSatisfies { it.isNotBlank() })
            .validationOnApply {
              val text = usernameField.component.text
              // A password is required only when a username is given. For example, username "bob"
              // with an empty password fails on apply, while an empty username skips the check.
              if (text.isNotBlank() && (component as JBPasswordField).password.isEmpty())
                error(KubernetesBundle.message("HelmAddRepositoryDialog.must.not.be.empty.message"))
              else null
            }
        }
      }
      align(AlignX.FILL)
    }
  }
}
