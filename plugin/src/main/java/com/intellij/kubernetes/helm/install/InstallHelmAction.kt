/*
 * Downloads and installs the helm binary through the binary installer. Only the archive named
 * after the URL's last segment is checked against the checksum. On success, the binary's absolute
 * path is saved in application-level properties. The callback receives whether installation
 * succeeded.
 */
package com.intellij.kubernetes.helm.install

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.settings.setHelmPath
import com.intellij.kubernetes.install.BinaryInstaller
import com.intellij.kubernetes.install.SuccessfulInstallation
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt

fun installHelm(project: Project, resultHandler: (Boolean) -> Unit = {}, progressIndicator: ProgressIndicator? = null) {
  KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "install-kubectl")

  // When no URL and checksum are available, this returns without calling resultHandler.
  val (downloadUrl, checkSum) = getHelmDownloadUrlAndChecksum() ?: return

  BinaryInstaller.create(project)
    .withBinaryName { getBinaryName() }
    .withDownloadUrl { downloadUrl }
    .withChecksum { checkSum }
    // only the downloaded archive itself, named after the last URL segment, is verified
    .withFileToVerifyFilter { { it.fileName.toString() == downloadUrl.substringAfterLast('/') } }
    .withProgressIndicator(progressIndicator)
    .withResultHandler { result ->
      if (result is SuccessfulInstallation) {
        val properties = PropertiesComponent.getInstance()
        properties.setHelmPath(result.binary.toAbsolutePath().toString())
      }
      resultHandler(result is SuccessfulInstallation)
    }.install()
}

/**
 * On Windows, the expected binary name carries the executable extension.
 */
private fun getBinaryName(): String = if (SystemInfoRt.isWindows) "helm.exe" else "helm"
