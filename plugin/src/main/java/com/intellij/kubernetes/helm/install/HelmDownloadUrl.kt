package com.intellij.kubernetes.helm.install

import com.intellij.kubernetes.install.kubectl.getArchName
import com.intellij.kubernetes.install.kubectl.getOSName
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.util.io.HttpRequests

/**
 * The URL of the Helm release archive for this platform and its SHA-256 checksum, both for the
 * latest Helm release. Null when the platform has no Helm release or when the version or the
 * checksum can't be downloaded.
 */
internal fun getHelmDownloadUrlAndChecksum(): Pair<String, String>? {
  val osName = getOSName() ?: return null
  return try {
    val version = HttpRequests.request(HELM_VERSION_ENDPOINT).productNameAsUserAgent().readString().trim()
    val extension = if (SystemInfoRt.isWindows) "zip" else "tar.gz"
    // Example: https://get.helm.sh/helm-v3.14.0-linux-amd64.tar.gz
    val url = "$HELM_BASE_URL/helm-$version-$osName-${getArchName()}.$extension"
    // The checksum file holds "<checksum>  <file name>".
    val checksum = HttpRequests.request("$url.sha256sum").productNameAsUserAgent().readString().trim().substringBefore(' ')
    url to checksum
  }
  catch (e: Exception) {
    LOG.warn("Failed to find the Helm download URL and checksum", e)
    null
  }
}

private const val HELM_BASE_URL = "https://get.helm.sh"

private const val HELM_VERSION_ENDPOINT = "https://get.helm.sh/helm-latest-version"

private val LOG = Logger.getInstance("#com.intellij.kubernetes.helm.install")
