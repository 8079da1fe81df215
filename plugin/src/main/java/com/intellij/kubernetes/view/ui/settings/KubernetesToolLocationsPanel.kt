/*
 * Lets the user choose the kubectl and helm executables, check each one, and save the choice to
 * the global Kubernetes API settings. Each path field feeds a nullable path property in which a
 * blank field means no custom path, and the actual* properties then fall back to the default path.
 * reset copies the stored settings into the fields, isModified compares the two, and apply writes
 * the fields back. The test buttons run the tool at its effective path and report the version
 * found.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.KubectlExecutor
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.defaultHelmPath
import com.intellij.kubernetes.api.settings.defaultKubectlPath
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.kubernetes.view.ui.setEmptyText
import com.intellij.kubernetes.wsl.WslOrNativePath
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.util.text.SemVer

internal class KubernetesToolLocationsPanel(private val project: Project)
  : KubernetesGridBagSettingsPanel(), CheckedDisposable by KubernetesCheckedDisposable() {

  /**
   * The panel is passed as the disposable parent, so this selector is disposed together with the
   * panel.
   */
  private val kubectlPathSelector = TextFieldWithBrowseButton(null, this)
    .also { selector ->
      selector.addBrowseFolderListener(
        KubernetesBundle.message("KubernetesToolLocationsPanel.selectKubectlExecutable.title"),
        null,
        project,
        FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor())
    }

  /**
   * Example: an output line "  gitVersion: v1.2.3" is trimmed, the text after the key gives "
   * v1.2.3", and that first non-blank value is the result; lines without the key map to "" and are
   * skipped.
   */
  private val testKubectlButton =
    KubernetesTestButtonComponent(
      test = {
        val output = KubectlExecutor.getInstanceAsync(project).getVersion(actualKubectlPath)
        // first non-blank "gitVersion:" value; otherwise a message quoting the raw output
        output
          .lineSequence()
          .map(String::trim)
          .map { it.substringAfter("gitVersion:", "") }
          .firstOrNull { it.isNotBlank() }
          ?: KubernetesBundle.message("KubernetesToolLocationsPanel.kubectl.version.unrecognized.message", output)
      })

  private val helmPathSelector = TextFieldWithBrowseButton(null, this)
    .also { selector ->
      selector.addBrowseFolderListener(
        KubernetesBundle.message("KubernetesToolLocationsPanel.selectHelmExecutable.title"),
        null,
        project,
        FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor())
    }
  /**
   * When no helm version comes back, the test throws instead of returning a version string.
   */
  private val testHelmButton =
    KubernetesTestButtonComponent(
      test = { getHelmVersion()?.toString() ?: throw RuntimeException(KubernetesBundle.message("KubernetesToolLocationsPanel.helm.not.found.text")) })

  /**
   * The effective path is read at call time, so an unapplied field value is what gets tested.
   */
  private fun getHelmVersion(): SemVer? {
    return HelmExecutionManager.getInstance(project).executeHelmVersion(actualHelmPath, EmptyProgressIndicator())
  }

  /**
   * The hints show the default paths, because those are what blank fields resolve to.
   */
  init {
    kubectlPathSelector.setEmptyText(defaultKubectlPath)
    helmPathSelector.setEmptyText(defaultHelmPath)

    val gridBag = createGridBag()
    add(this, KubernetesBundle.message("KubernetesToolLocationsPanel.kubectlPathLabel.text"), kubectlPathSelector, gridBag)
    coverLineDefaultVGap(this, testKubectlButton, gridBag)

    add(this, KubernetesBundle.message("KubernetesToolLocationsPanel.helmPathLabel.text"), helmPathSelector, gridBag)
    coverLineDefaultVGap(this, testHelmButton, gridBag)
  }

  override fun isModified(): Boolean =
    with(KubernetesApiGlobalSettings.getInstance()) {
      // Blank fields read as null, so a stored null and an empty or whitespace field count as
      // unchanged.
      kubectlPathString != this@KubernetesToolLocationsPanel.kubectlPath || helmPathString != this@KubernetesToolLocationsPanel.helmPath
    }

  override fun apply() {
    KubernetesApiGlobalSettings.getInstance().let { settings ->
      settings.kubectlPathString = kubectlPath
      settings.helmPathString = helmPath
    }
  }

  override fun reset() =
    KubernetesApiGlobalSettings.getInstance().let { settings ->
      kubectlPath = settings.kubectlPathString
      helmPath = settings.helmPathString
    }

  /**
   * Blank or whitespace text reads as null, so apply stores null rather than the whitespace.
   */
  private var kubectlPath: String?
    get() = kubectlPathSelector.text.takeIf { it.isNotBlank() }
    set(value) {
      kubectlPathSelector.text = value
    }

  /**
   * Recomputed on every read, so each test follows the field's current text.
   */
  private val actualKubectlPath
    get() = WslOrNativePath.create(kubectlPath ?: defaultKubectlPath)

  private var helmPath: String?
    get() = helmPathSelector.text.takeIf { it.isNotBlank() }
    set(value) {
      helmPathSelector.text = value
    }

  private val actualHelmPath
    get() = WslOrNativePath.create(helmPath ?: defaultHelmPath)
}
