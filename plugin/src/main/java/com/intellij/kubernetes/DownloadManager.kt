/*
 * Caches files fetched by URL under the IDE system directory and treats a copy as fresh until its
 * modification time is more than three hours old. download runs under one lock and sends the
 * stored ETag as If-None-Match. On a 304 response it only touches the content file's timestamp.
 * Otherwise it saves the body to a temporary sibling, renames that over the content file and
 * stores the new ETag. getLocalFileInfo exposes the cached copy as a VirtualFile with a freshness
 * flag fixed at call time. markOutdated deletes ETag files and backdates content files, so the
 * next download refetches in full.
 */
package com.intellij.kubernetes

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.io.HttpRequests
import org.jetbrains.annotations.TestOnly
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.FileTime
import kotlin.jvm.internal.Ref

@Service
class DownloadManager {

  /**
   * These suffixes separate ETag and temporary files from content files in the shared cache
   * directory.
   */
  private val ETAG_FILE_EXT = "etag"
  private val TEMP_FILE_EXT = "dl-tmp"
  private val cacheDir = Paths.get(PathManager.getSystemPath()).resolve("kubernetes").resolve("crd-cache")
  /**
   * This is 10,800,000 ms. A file whose modification time is further back than this counts as
   * outdated.
   */
  private val timeOut = (3 * 3600 * 1000) // 3 hours

  /**
   * The directory is created when the service is built, so the later Files.list calls and writes
   * find it.
   */
  init {
    Files.createDirectories(cacheDir)
  }

  /**
   * download synchronizes on this lock. getLocalFileInfo and markOutdated do not.
   */
  private val lock = Any()

  /**
   * The paths are derived from the URL. contentFileExists is a snapshot taken when the object is
   * built.
   */
  class InternalLocalFileInfo(val contentFile: Path, val etagFile: Path, val contentFileExists: Boolean)

  interface LocalFileInfo {
    val contentFile: VirtualFile
    fun isUpToDate(): Boolean
  }

  /**
   * Returns false for a missing file and also when reading the modification time throws.
   */
  internal fun isUpToDate(fileInfo: InternalLocalFileInfo): Boolean {
    try {
      if (!fileInfo.contentFileExists) return false
      return !isOutdated(fileInfo.contentFile)
    }
    catch (e: Exception) {
      return false
    }
  }

  fun download(url: Url, progressIndicator: ProgressIndicator?, forced: Boolean): Boolean {
    synchronized(lock) {
      val localFileInfo = getInternalLocalFileInfo(url)
      // forced skips the freshness check and always issues a request.
      if (forced || !isUpToDate(localFileInfo)) {
        var lastEtag: String? = null
        // An ETag is only sent when content exists. If the ETag file cannot be read, lastEtag
        // stays null and the request is unconditional.
        if (localFileInfo.contentFileExists) {
          try {
            lastEtag = FileUtil.loadFile(localFileInfo.etagFile.toFile(), StandardCharsets.UTF_8)
          }
          catch (ignore: Exception) {
          }
        }
        // send the cached ETag so the server can answer "not modified"
        val request = HttpRequests.request(url)
        if (lastEtag != null) {
          request.tuner { c ->
            c.setRequestProperty("If-None-Match", lastEtag)
          }
        }

        // Only downloadResponse sets this, after a full save. A 304 leaves it false.
        val updated = Ref.BooleanRef()
        try {
          request.connect { rq -> downloadResponse(localFileInfo, progressIndicator, updated, rq) }
        }
        catch (e: Exception) {
          // Cancellation is not rethrown, so the method returns the flag as it stands.
          if (e !is ProcessCanceledException) throw e
        }
        return updated.element
      }
      // A fresh copy with forced false makes no request.
      return false
    }
  }

  fun getLocalFileInfo(url: Url): LocalFileInfo? {
    val localFileInfo = getInternalLocalFileInfo(url)
    // Returns null when nothing is cached or the VFS cannot find the file.
    if (!localFileInfo.contentFileExists) return null

    val fileInFileSystem = LocalFileSystem.getInstance().findFileByIoFile(localFileInfo.contentFile.toFile()) ?: return null
    // Freshness is captured now, and later cache changes do not alter this object's answer.
    val upToDate = isUpToDate(localFileInfo)

    return object : LocalFileInfo {
      override val contentFile: VirtualFile
        get() = fileInFileSystem

      override fun isUpToDate() = upToDate
    }
  }

  private fun downloadResponse(localFileInfo: InternalLocalFileInfo,
                               progressIndicator: ProgressIndicator?,
                               updated: Ref.BooleanRef,
                               rq: HttpRequests.Request) {
    val etag = rq.getConnection().getHeaderField("ETag")

    // For a non-HTTP connection this is null, so the full save path runs.
    val responseCode = (rq.getConnection() as? HttpURLConnection)?.responseCode
    if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) { // according to ETag we already have latest, so all ok
      // mark file as not outdated for about 3h
      Files.setLastModifiedTime(localFileInfo.contentFile, FileTime.fromMillis(System.currentTimeMillis()))
      return
    }

    // If saveToFile throws, the rename is never reached and the existing content file stays
    // intact.
    val tempContentFile = localFileInfo.contentFile.resolveSibling("${localFileInfo.contentFile.fileName}.$TEMP_FILE_EXT").toFile()
    rq.saveToFile(tempContentFile, progressIndicator)
    // rename temp to real file
    FileUtil.rename(tempContentFile, localFileInfo.contentFile.toFile())
    // The refresh lets the VFS, and so getLocalFileInfo, see the new content.
    LocalFileSystem.getInstance().refreshIoFiles(listOf(localFileInfo.contentFile.toFile()))

    // The ETag file is only written when the response carried an ETag header.
    if (etag != null) {
      val ioFile = localFileInfo.etagFile.toFile()
      FileUtil.writeToFile(ioFile, etag)
      LocalFileSystem.getInstance().refreshIoFiles(listOf(ioFile))
    }
    updated.element = true
  }

  fun markOutdated() {
    // Directories and temporary files are skipped.
    Files.list(cacheDir).use {
      it.filter { file ->
        !Files.isDirectory(file) && !isTempFile(file)
      }.forEach { f ->
        if (isEtagFile(f)) {
          // remove ETag files
          try {
            FileUtil.delete(f)
          }
          catch (e: Exception) {
            log.warn("unable to delete file $f", e)
          }
        }
        else {
          // modTime => currentTime - timeout - 1 sec
          if (!isOutdated(f)) {
            try {
              // With timeOut at 10,800,000 ms, the time becomes now minus 10,801,000 ms, so
              // isOutdated is true at once.
              Files.setLastModifiedTime(f, FileTime.fromMillis(System.currentTimeMillis() - (timeOut + 1000)))
            }
            catch (e: Exception) {
              log.warn("unable to set modification time for $f", e)
            }
          }
        }
      }
    }
  }

  private fun isEtagFile(file: Path): Boolean {
    return file.fileName.toString().endsWith(".$ETAG_FILE_EXT")
  }

  private fun isTempFile(file: Path): Boolean {
    return file.fileName.toString().endsWith(".$TEMP_FILE_EXT")
  }

  private fun isOutdated(file: Path): Boolean {
    val modTime = Files.getLastModifiedTime(file).toMillis()
    return isOutdated(modTime)
  }

  /**
   * The comparison is strict, so a file exactly 10,800,000 ms old is still fresh.
   */
  private fun isOutdated(time: Long) = (System.currentTimeMillis() - time) > timeOut

  @TestOnly
  fun clearCache() {
    Files.list(cacheDir).use {
      it.forEach { FileUtil.delete(it) }
    }
  }

  private fun getInternalLocalFileInfo(url: Url): InternalLocalFileInfo {
    val localFileName = computeLocalFileName(url)
    val etagFile = cacheDir.resolve("$localFileName.$ETAG_FILE_EXT")
    // compute file name from hash of url or last part of url
    val mainContentFile = cacheDir.resolve(localFileName)
    return InternalLocalFileInfo(mainContentFile, etagFile, Files.exists(mainContentFile))
  }

  /**
   * For the path /a/crd.schema.json the split gives [crd, schema, json], so the result is
   * crd.schema.<hex hash>.json. For file., the blank last part makes ext "txt", giving file.<hex
   * hash>.txt.
   */
  private fun computeLocalFileName(url: Url): String {
    // file name from url or from last part with hash

    val path = url.path
    val fileNameInUrl = path.split('/').last()

    // The URL hash keeps identical file names from different URLs apart.
    val hash = Integer.toHexString(url.hashCode())
    val split = fileNameInUrl.split('.')
    val ext = if (split.size > 1 && !split.last().isBlank()) split.last() else "txt"
    val fname = split.subList(0, split.size - 1).joinToString(".")
    return "$fname.$hash.$ext"
  }

  companion object {
    private val log = logger<DownloadManager>()

    /**
     * Throws with the class loader and client id when the application has no such service.
     */
    fun getInstance(): DownloadManager {
      val serviceClass = DownloadManager::class.java
      return ApplicationManager.getApplication().getService(serviceClass)
             ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
    }
  }
}
