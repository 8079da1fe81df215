package com.intellij.kubernetes.install

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.io.HttpRequests
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.util.function.Supplier

private val LOG = Logger.getInstance(BinaryInstaller::class.java)

/**
 * Downloads a tool binary, or an archive (`.tar.gz`, `.tgz`, `.zip`) that holds it, into the IDE's system
 * directory, checks the download against its SHA-256 checksum when one is given, takes the binary out of
 * the archive, makes it executable and hands the result to the result handler. The work runs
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
      val archiveName = url.substringAfterLast('/')
      val isArchive = ARCHIVE_EXTENSIONS.any { archiveName.endsWith(it) }
      val downloaded = if (isArchive) directory.resolve(archiveName) else binary
      HttpRequests.request(url).productNameAsUserAgent().saveToFile(downloaded, progressIndicator)
      // The checksum file may carry the file name after the hash: only the first word is compared.
      val expected = checksum(Configuration(name, url))?.trim()?.split(Regex("\\s+"))?.firstOrNull()
      if (!expected.isNullOrBlank() && fileToVerifyFilter()(downloaded)) {
        val actual = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(downloaded)).joinToString("") { "%02x".format(it) }
        if (!actual.equals(expected, ignoreCase = true)) {
          Files.deleteIfExists(downloaded)
          return FailedInstallation(Supplier { "Checksum of $archiveName does not match: expected $expected, got $actual" })
        }
      }
      if (isArchive) {
        extractBinary(downloaded, name, binary)
        Files.delete(downloaded)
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

  /** Copies the file named [name] out of [archive] (any folder in it) to [binary]. */
  private fun extractBinary(archive: Path, name: String, binary: Path) {
    val input = Files.newInputStream(archive)
    val stream: ArchiveInputStream<*> = try {
      if (archive.fileName.toString().endsWith(".zip")) ZipArchiveInputStream(input) else TarArchiveInputStream(GzipCompressorInputStream(input))
    }
    catch (e: Throwable) {
      input.close()
      throw e
    }
    stream.use {
      generateSequence { stream.nextEntry }.firstOrNull { !it.isDirectory && it.name.substringAfterLast('/') == name }
        ?: throw IOException("$name is not in ${archive.fileName}")
      Files.copy(stream, binary, StandardCopyOption.REPLACE_EXISTING)
    }
  }

  companion object {
    private val ARCHIVE_EXTENSIONS = listOf(".tar.gz", ".tgz", ".zip")

    @JvmStatic
    fun create(project: Project): BinaryInstaller = BinaryInstaller(project)
  }
}
