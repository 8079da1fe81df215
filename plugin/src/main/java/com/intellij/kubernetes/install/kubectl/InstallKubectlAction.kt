/*
 * Adds an IDE action that downloads kubectl for the current OS and CPU and stores its path in
 * settings. The action passes BinaryInstaller three lazy suppliers (binary name, download URL and
 * checksum) and a result handler, then starts the install. The URL joins the latest stable version
 * fetched over HTTP with the OS, the architecture and the binary name. The checksum is read from
 * that URL plus ".sha256".
 */
package com.intellij.kubernetes.install.kubectl

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.settings.setKubectlPath
import com.intellij.kubernetes.install.BinaryInstaller
import com.intellij.kubernetes.install.SuccessfulInstallation
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.io.HttpRequests
import com.intellij.util.system.CpuArch

private const val KUBECTL_BASE_URL = "https://dl.k8s.io/release"
private const val KUBECTL_VERSION_ENDPOINT = "https://dl.k8s.io/release/stable.txt"

private val LOG = Logger.getInstance(InstallKubectlAction::class.java)

class InstallKubectlAction : DumbAwareAction() {

  // BGT means update runs off the UI thread, so update must stay limited to cheap reads such as
  // e.project.
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    // The action is hidden without a project, which is what the non-null assertion in
    // actionPerformed depends on.
    e.presentation.isEnabledAndVisible = e.project != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project!!
    KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "install-kubectl")
    BinaryInstaller.create(project)
      .withBinaryName { getBinaryName() }
      .withDownloadUrl { getDownloadUrl() }
      .withChecksum { configuration -> downloadChecksum(configuration.downloadUrl) }
      .withResultHandler { result ->
        if (result is SuccessfulInstallation) {
          // Only a SuccessfulInstallation changes the stored kubectl path; any other result leaves
          // the setting unchanged.
          PropertiesComponent.getInstance().run {
            setKubectlPath(result.binary.toAbsolutePath().toString())
          }
        }
      }
      .install()
  }

  private fun getBinaryName(): String {
    return if (SystemInfoRt.isWindows) "kubectl.exe" else "kubectl"
  }

  private fun getDownloadUrl(): String {
    // Each call performs a network request, so building the URL again also fetches the version
    // again. On Linux x86-64 the result is KUBECTL_BASE_URL/<version>/bin/linux/amd64/kubectl.
    val latestStableVersion = HttpRequests.request(KUBECTL_VERSION_ENDPOINT).productNameAsUserAgent().readString()
    val osName = getOSName()
    val archName = getArchName()
    return "${KUBECTL_BASE_URL}/${latestStableVersion}/bin/${osName}/${archName}/${getBinaryName()}"
  }

  private fun getOSName(): String? {
    return when {
      SystemInfoRt.isWindows -> "windows"
      SystemInfoRt.isLinux -> "linux"
      SystemInfoRt.isMac -> "darwin"
      else -> null
    }
  }

  private fun getArchName(): String {
    // Any CPU that is not reported as ARM64 is mapped to amd64.
    return if (CpuArch.isArm64()) "arm64" else "amd64"
  }

  private fun downloadChecksum(downloadUrl: String?): String? {
    // Without a given URL, a fresh one is built, which repeats the version request.
    val checksumFileDownloadUrl = "${downloadUrl ?: getDownloadUrl()}.sha256"
    return try {
      HttpRequests.request(checksumFileDownloadUrl).productNameAsUserAgent().readString()
    } catch (e: Exception) {
      // Any exception from the request is logged and the checksum becomes null.
      LOG.error("Failed to download kubectl checksum file from: $checksumFileDownloadUrl", e)
      null
    }
  }
}
