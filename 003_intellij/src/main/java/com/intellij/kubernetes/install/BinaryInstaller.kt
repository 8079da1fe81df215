package com.intellij.kubernetes.install

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.io.HttpRequests
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.function.Supplier

private val LOG = Logger.getInstance(BinaryInstaller::class.java)

/**
 * Downloads a tool binary into the IDE's system directory, checks it against its SHA-256 checksum
 * when one is given, makes it executable and hands the result to the result handler. The work runs
 * on a pooled thread; the builder functions are called there.
 */
class BinaryInstaller private constructor(private val project: Project) {

  /**
   * What is known of the installation when the checksum is asked for.
   */
  class Configuration(val binaryName: String?, val downloadUrl: String?)

  private var binaryName: () -> String = { throw IllegalStateException("no binary name") }
  private var downloadUrl: () -> String = { throw IllegalStateException("no download url") }
  private var checksum: (Configuration) -> String? = { null }
  private var fileToVerifyFilter: () -> (Path) -> Boolean = { { true } }
  private var progressIndicator: ProgressIndicator? = null
  private var resultHandler: (InstallationResult) -> Unit = { }

  fun withBinaryName(binaryName: () -> String) = apply { this.binaryName = binaryName }

  fun withDownloadUrl(downloadUrl: () -> String) = apply { this.downloadUrl = downloadUrl }

  fun withChecksum(checksum: (Configuration) -> String?) = apply { this.checksum = checksum }

  fun withFileToVerifyFilter(filter: () -> (Path) -> Boolean) = apply { this.fileToVerifyFilter = filter }

  fun withProgressIndicator(progressIndicator: ProgressIndicator?) = apply { this.progressIndicator = progressIndicator }

  fun withResultHandler(resultHandler: (InstallationResult) -> Unit) = apply { this.resultHandler = resultHandler }

  fun install() {
    ApplicationManager.getApplication().executeOnPooledThread {
      resultHandler(doInstall())
    }
  }

  private fun doInstall(): InstallationResult {
    return try {
      val name = binaryName()
      val url = downloadUrl()
      val directory = Files.createDirectories(PathManager.getSystemDir().resolve("kubernetes").resolve("bin"))
      val binary = directory.resolve(name)
      HttpRequests.request(url).productNameAsUserAgent().saveToFile(binary, progressIndicator)
      // The checksum file may carry the file name after the hash: only the first word is compared.
      val expected = checksum(Configuration(name, url))?.trim()?.split(Regex("\\s+"))?.firstOrNull()
      if (!expected.isNullOrBlank() && fileToVerifyFilter()(binary)) {
        val actual = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(binary)).joinToString("") { "%02x".format(it) }
        if (!actual.equals(expected, ignoreCase = true)) {
          Files.deleteIfExists(binary)
          return FailedInstallation(Supplier { "Checksum of $name does not match: expected $expected, got $actual" })
        }
      }
      binary.toFile().setExecutable(true)
      LOG.info("Installed ${binary} for project ${project.name}")
      SuccessfulInstallation(binary)
    }
    catch (e: Exception) {
      LOG.warn("Failed to install a binary", e)
      FailedInstallation(Supplier { e.message ?: e.javaClass.name }, e)
    }
  }

  companion object {
    @JvmStatic
    fun create(project: Project): BinaryInstaller = BinaryInstaller(project)
  }
}
