/*
 * Downloads and installs the kubectl binary through BinaryInstaller, then records its path in
 * settings. The installer gets lambdas for the binary name, for the download URL, and for a
 * checksum read from that URL plus .sha256. The download URL is built from the current stable
 * version fetched from dl.k8s.io. On success the absolute binary path is stored with
 * setKubectlPath, and the caller's handler then receives a boolean.
 */
@file:JvmName("InstallKubectlKt")

package com.intellij.kubernetes.install.kubectl

import com.intellij.ide.util.PropertiesComponent
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.settings.setKubectlPath
import com.intellij.kubernetes.install.BinaryInstaller
import com.intellij.kubernetes.install.SuccessfulInstallation
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.io.HttpRequests
import com.intellij.util.system.CpuArch

fun Project.installKubectl(
  resultHandler: (success: Boolean) -> Unit = { },
  progressIndicator: ProgressIndicator? = null
) {
  KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(this, "install-kubectl")
  BinaryInstaller.create(this)
    .withBinaryName { getBinaryName() }
    .withDownloadUrl { getDownloadUrl() }
    .withChecksum { configuration -> downloadChecksum(configuration.downloadUrl) }
    .withProgressIndicator(progressIndicator)
    .withResultHandler {
      if (it is SuccessfulInstallation) {
        // The path is saved before resultHandler runs, so a handler that reads the kubectl setting
        // sees the new binary.
        PropertiesComponent.getInstance().setKubectlPath(it.binary.toAbsolutePath().toString())
      }
      resultHandler(it is SuccessfulInstallation)
    }
    .install()
}

internal fun getBinaryName(): String = if (SystemInfoRt.isWindows) "kubectl.exe" else "kubectl"

internal fun getDownloadUrl(): String {
  val kubectlVersion = HttpRequests.request(KUBECTL_VERSION_ENDPOINT).productNameAsUserAgent().readString()
  return "${KUBECTL_BASE_URL}/${kubectlVersion}/bin/${getOSName()}/${getArchName()}/${getBinaryName()}"
}

internal fun getOSName(): String? = when {
  SystemInfoRt.isWindows -> "windows"
  SystemInfoRt.isLinux -> "linux"
  // macOS maps to darwin, the name this download path uses for it.
  SystemInfoRt.isMac -> "darwin"
  else -> null
}

/**
 * Any CPU that is not arm64 gets the amd64 build.
 */
internal fun getArchName(): String = if (CpuArch.isArm64()) "arm64" else "amd64"

// The checksum is published next to the binary with a ".sha256" suffix
internal fun downloadChecksum(downloadUrl: String?): String? {
  // A null URL is rebuilt with getDownloadUrl, which fetches the stable version again.
  val url = downloadUrl ?: getDownloadUrl()
  val checksumFileDownloadUrl = "$url.sha256"
  try {
    return HttpRequests.request(checksumFileDownloadUrl).productNameAsUserAgent().readString()
  } catch (e: Exception) {
    LOG.error("Failed to download kubectl checksum file from: $checksumFileDownloadUrl", e)
  }
  return null
}

private const val KUBECTL_BASE_URL = "https://dl.k8s.io/release"

private const val KUBECTL_VERSION_ENDPOINT = "https://dl.k8s.io/release/stable.txt"

private val LOG = Logger.getInstance(InstallKubectlAction::class.java)
