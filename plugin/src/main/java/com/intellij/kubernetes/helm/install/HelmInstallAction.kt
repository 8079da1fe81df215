/*
 * Installs a Helm binary through an IDE action. It needs a project and a download URL with
 * checksum, and quietly does nothing if either is missing. It hands BinaryInstaller the binary
 * name for the current platform, the URL, the checksum and a filter that picks the file to verify,
 * then starts the install. On success the absolute path of the installed binary is saved as the
 * Helm path in application properties.
 */
package com.intellij.kubernetes.helm.install

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.api.settings.setHelmPath
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.install.BinaryInstaller
import com.intellij.kubernetes.install.SuccessfulInstallation
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.SystemInfoRt

internal class HelmInstallAction : DumbAwareAction(KubernetesBundle.messagePointer("HelmInstallAction.title"),
                                                   KubernetesBundle.messagePointer("HelmInstallAction.description")) {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val (url, sha) = getHelmDownloadUrlAndChecksum() ?: return
    BinaryInstaller
      .create(project)
      .withBinaryName { getBinaryName() }
      .withDownloadUrl { url }
      .withChecksum { sha }
      .withFileToVerifyFilter { { it.fileName.toString() == url.substringAfterLast('/') } }
      .withResultHandler { result ->
        if (result is SuccessfulInstallation) {
          PropertiesComponent.getInstance().setHelmPath(result.binary.toAbsolutePath().toString())
        }
      }
      .install()
  }

  private fun getBinaryName() = if (SystemInfoRt.isWindows) "helm.exe" else "helm"
}
