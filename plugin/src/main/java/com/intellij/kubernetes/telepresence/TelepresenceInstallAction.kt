/*
 * Holds the Telepresence version to install, a table of download URLs by OS and CPU architecture,
 * and one entry point. That entry point asks the user first, picks the URL for the running OS and
 * CPU, and hands it to BinaryInstaller. Each early exit reports a FailedInstallation to
 * resultHandler. Otherwise the handler is passed on to the installer. Windows gets no download and
 * is pointed to an install page instead.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.install.ArchDistribution
import com.intellij.kubernetes.install.BinaryInstaller
import com.intellij.kubernetes.install.FailedInstallation
import com.intellij.kubernetes.install.InstallationResult
import com.intellij.kubernetes.install.OSDistribution
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.lang.LangBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.system.CpuArch

/**
 * Interpolated into every URL in distributions and shown as the target version in the upgrade
 * prompt.
 */
const val TELEPRESENCE_INSTALL_VERSION = "2.16.1"

/**
 * Keyed by the OS names used in the release file names. The function looks up only "darwin" and
 * "linux".
 */
@Suppress("SpellCheckingInspection")
private val distributions = mapOf(
  "darwin" to OSDistribution(
    amd64 = ArchDistribution(
      url = "https://app.getambassador.io/download/tel2oss/releases/download/v${TELEPRESENCE_INSTALL_VERSION}/telepresence-darwin-amd64",
      sha256 = ""
    ),
    arm64 = ArchDistribution(
      url = "https://app.getambassador.io/download/tel2oss/releases/download/v${TELEPRESENCE_INSTALL_VERSION}/telepresence-darwin-arm64",
      sha256 = ""
    )
  ),
  "linux" to OSDistribution(
    amd64 = ArchDistribution(
      url = "https://app.getambassador.io/download/tel2oss/releases/download/v${TELEPRESENCE_INSTALL_VERSION}/telepresence-linux-amd64",
      sha256 = ""
    ),
    // Linux ARM64 uses the arm64 binary
    arm64 = ArchDistribution(
      url = "https://app.getambassador.io/download/tel2oss/releases/download/v${TELEPRESENCE_INSTALL_VERSION}/telepresence-linux-arm64",
      sha256 = ""
    )
  ))

/**
 * Asks, then downloads and installs Telepresence; [resultHandler] gets the result, also when nothing is installed.
 */
fun downloadAndInstallTelepresence(project: Project, asUpgrade: Boolean = false, resultHandler: (InstallationResult) -> Unit = {}) {
  // Logged before any prompt, so cancelled and unsupported attempts are counted too.
  KubernetesUsageTriggerCollector.TELEPRESENCE_ACTION_TRIGGERED_EVENT.log(project, "telepresence-install")

  if (SystemInfoRt.isWindows) {
    val windowsDownloadUrl = "https://www.telepresence.io/docs/latest/quick-start/?os=windows"
    Messages.showInfoMessage(
      KubernetesBundle.message("dialog.Telepresence.install.suggest.win", windowsDownloadUrl),
      KubernetesBundle.message("dialog.Telepresence.install.telepresence.not.installed"))
    // Returning the handler's Unit result reports the failure and leaves the function in one
    // statement.
    return resultHandler(FailedInstallation({ "Telepresence is installed from $windowsDownloadUrl on Windows" }))
  }

  // The upgrade text names both the minimal required version and the version that will be
  // installed. A first install uses the plain suggestion text.
  val dialog = if (asUpgrade)
    MessageDialogBuilder.okCancel(
      KubernetesBundle.message("dialog.Telepresence.install.telepresence.upgrade"),
      KubernetesBundle.message("dialog.Telepresence.install.suggest.upgrade", TelepresenceModel.MINIMAL_REQUIRED_VERSION, TELEPRESENCE_INSTALL_VERSION))
  else
    MessageDialogBuilder.okCancel(
      KubernetesBundle.message("dialog.Telepresence.install.telepresence.not.installed"),
      KubernetesBundle.message("dialog.Telepresence.install.suggest"))

  // ask blocks on the modal dialog. Any answer other than the Install button counts as cancelled.
  if (!dialog.yesText(LangBundle.message("button.install")).ask(project))
    return resultHandler(FailedInstallation({ "The installation was cancelled" }))

  // Only macOS and Linux map to table entries. Any other OS gives null and is reported below.
  val distribution: OSDistribution? = when {
    SystemInfoRt.isMac -> distributions["darwin"]
    SystemInfoRt.isLinux -> distributions["linux"]
    else -> null
  }

  if (distribution == null) {
    // The failure is shown to the user as a notification and also passed to the handler.
    KubernetesNotificationManager.getInstance(project).reportRequestError(IllegalStateException("Unable to find Telepresence distribution for platform: " + SystemInfoRt.OS_NAME))
    return resultHandler(FailedInstallation({ "No Telepresence distribution for " + SystemInfoRt.OS_NAME }))
  }

  // Any CPU that is not ARM64 gets the amd64 build, so an x86 machine downloads the amd64 binary.
  val arch = if (CpuArch.isArm64()) distribution.arm64 else distribution.amd64
  val downloadUrl = arch.url
  // Name and URL are given as lambdas, and the install outcome goes to the caller's resultHandler.
  BinaryInstaller.create(project)
    .withBinaryName { if (SystemInfoRt.isWindows) "telepresence.exe" else "telepresence" }
    .withDownloadUrl { downloadUrl }
    .withResultHandler(resultHandler)
    .install()
}
