/*
 * Keeps a local file cache of remote URLs under the IDE system directory, using HTTP ETags to skip
 * downloads that have not changed. Each URL maps to a content file plus a sibling ".etag" file,
 * and the content file's modification time decides freshness against a three-hour limit. download
 * refetches only when forced or stale, sends the stored ETag as If-None-Match, and on a 304 just
 * refreshes the timestamp. getLocalFileInfo exposes cached files through the VFS, markOutdated
 * backdates entries so the next download refetches them, and clearCache deletes everything.
 */
package com.intellij.kubernetes

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.io.HttpRequests
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.FileTime

class DownloadManager() {

  private val etagFileExt = "etag"

  internal val tempFileExt = "dl-tmp"

  private val cacheDir: Path = Paths.get(PathManager.getSystemPath())
    .resolve("kubernetes")
    .resolve("crd-cache")


  /**
   * Freshness limit in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000, i.e. three hours.
   */
  private val timeOut = 3 * 60 * 60 * 1000

  /**
   * Serialises download so that two callers never write the same content, temp or etag file at
   * once.
   */
  private val lock = Any()

  init {
    Files.createDirectories(cacheDir)
  }

  /**
   * Downloads the remote url into local file.
   */
  fun download(url: Url, progressIndicator: ProgressIndicator?, forced: Boolean): Boolean {

    // Freshness is checked inside the lock, so a second caller waiting on the same URL sees the
    // file the first caller just fetched and returns false.
    synchronized(lock) {
      val localFileInfo = getInternalLocalFileInfo(url)

      if (!forced && isUpToDate(localFileInfo)) {
        // file up-to-date, skipping
        return false
      }

      var lastEtag: String? = null

      // An ETag is sent only when the content exists; a stray etag file without content would
      // otherwise yield a 304 with nothing to reuse.
      if (localFileInfo.contentFileExists) {
        lastEtag = try {
          FileUtil.loadFile(localFileInfo.etagFile.toFile(), StandardCharsets.UTF_8)
        }
        catch (e: Exception) {
          // An unreadable etag file just means an unconditional request.
          null
        }
      }

      val request = HttpRequests.request(url)

      if (lastEtag != null) {
        request.tuner { it.setRequestProperty("If-None-Match", lastEtag) }
      }

      var updated = false

      try {
        request.connect {
          // returns null if not found
          val etag = it.connection.getHeaderField("ETag")

          // if we received http 304 (not modified), we can use the old file
          val connection = it.connection as? HttpURLConnection
          // A 304 leaves updated false, so the caller learns nothing new was written, while
          // touching the file makes it count as fresh for another three hours.
          if (connection != null && connection.responseCode == 304) {
            // re-use the old file and not download again
            // update modification-time of the file
            Files.setLastModifiedTime(localFileInfo.contentFile, FileTime.fromMillis(System.currentTimeMillis()))
            return@connect
          }

          // we received some data in case we break somewhere while reading
          // we don't want to leave unusable content file. To avoid it we append temp extension
          val tempContentFile = localFileInfo.contentFile.resolveSibling(localFileInfo.contentFile.fileName.toString() + "." + tempFileExt).toFile()
          // The body goes to "<name>.dl-tmp" first, so an interrupted read leaves the previous
          // content intact; markOutdated skips these temp files.
          it.saveToFile(tempContentFile, progressIndicator)

          // move the temporary file to the content file
          FileUtil.rename(tempContentFile, localFileInfo.contentFile.toFile())

          // notify VFS about the change in local fileSystem
          LocalFileSystem.getInstance().refreshIoFiles(listOf(localFileInfo.contentFile.toFile()), false, false, null)

          // Without an ETag header the old etag file is kept, so the next request may still send a
          // stale If-None-Match.
          if (etag != null) {
            // update the etag value
            val ioEtagFile = localFileInfo.etagFile.toFile()
            FileUtil.writeToFile(ioEtagFile, etag)

            // notify VFS about the change in local fileSystem
            LocalFileSystem.getInstance().refreshIoFiles(listOf(ioEtagFile), false, false, null)
          }

          // file has been updated
          updated = true
        }
      }
      catch (e: Exception) {
        // Cancellation through the progress indicator is swallowed, so download returns updated
        // (false if saving did not finish); any other failure propagates.
        if (e !is ProcessCanceledException) {
          throw e
        }
        // ignore
      }

      return updated
    }
  }

  fun getLocalFileInfo(url: Url): LocalFileInfo? {
    val info = getInternalLocalFileInfo(url)

    // Null is returned both when nothing is cached and when the VFS cannot resolve the file.
    if (!info.contentFileExists) {
      return null
    }

    val file = LocalFileSystem.getInstance().findFileByIoFile(info.contentFile.toFile())

    if (file != null) {
      return object : LocalFileInfo {

        override val contentFile: VirtualFile = file

        /**
         * Evaluated once when the object is built, so it does not change as the file ages.
         */
        override val isUpToDate: Boolean = isUpToDate(info)

      }
    }

    return null
  }

  private fun isUpToDate(fileInfo: InternalLocalFileInfo): Boolean {
    return try {
      // Any failure reading the modification time counts as not up to date, which forces a
      // refetch.
      fileInfo.contentFileExists && !isOutdated(fileInfo.contentFile)
    }
    catch (e: Exception) {
      false
    }
  }

  /**
   * Marks all files in the cache to be outdated. This means all them will be
   * redownloaded next time; stored etags are deleted.
   */
  fun markOutdated() {
    // Directories and temp files are left alone; etag files are deleted so the next request is
    // unconditional.
    Files.list(cacheDir).use { stream -> stream.filter { !Files.isDirectory(it) && !isTempFile(it) }.forEach { file ->
      if (isEtagFile(file)) {
        try {
          FileUtil.delete(file)
        }
        catch (e: Exception) {
          log.warn("unable to delete file $file", e)
        }
      }
      else if (!isOutdated(file)) {
        try {
          // Backdating by timeOut + 1000 puts the file one second past the three-hour limit, so
          // isOutdated is true at once.
          Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - (timeOut + 1000)))
        }
        catch (e: Exception) {
          log.warn("unable to set modification time for $file", e)
        }
      }
    }
    }
  }

  @Throws(IOException::class)
  fun clearCache() {
    // Removes every entry, including etag and temp files.
    Files.list(cacheDir).use { stream -> stream.forEach { FileUtil.delete(it) } }
  }

  private fun isEtagFile(file: Path): Boolean = file.fileName.toString().endsWith("." + etagFileExt)

  private fun isTempFile(file: Path): Boolean = file.fileName.toString().endsWith("." + tempFileExt)

  private fun isOutdated(file: Path): Boolean =
    isOutdated(Files.getLastModifiedTime(file).toMillis())

  private fun isOutdated(time: Long): Boolean =
    (System.currentTimeMillis() - time) > timeOut


  private fun getInternalLocalFileInfo(url: Url): InternalLocalFileInfo {
    val localFileName = computeLocalFileName(url)
    val etagFile = cacheDir.resolve("$localFileName.$etagFileExt")
    val mainContentFile = cacheDir.resolve(localFileName)

    return InternalLocalFileInfo(mainContentFile, etagFile, Files.exists(mainContentFile))
  }


  /**
   * Builds "<stem>.<hex of url.hashCode()>.<ext>" from the last path segment, so equal file names
   * from different URLs do not collide. Example: "/x/crd.yaml" gives "crd.<hash>.yaml"; "/x/file."
   * splits to ["file", ""], the blank extension falls back, giving "file.<hash>.txt".
   */
  private fun computeLocalFileName(url: Url): String {

    val path = url.path
    val fileNameInUrl = path.split('/').last()

    val urlHash = Integer.toHexString(url.hashCode())
    val list = fileNameInUrl.split('.')

    val name = list.dropLast(1).joinToString(".")
    // Extension defaults to "txt" when the segment has no dot or ends with one.
    val extension = if (list.size > 1 && !list.last().isBlank()) list.last() else "txt"

    return "$name.$urlHash.$extension"

  }

  interface LocalFileInfo {
    val contentFile: VirtualFile
    val isUpToDate: Boolean
  }

  internal class InternalLocalFileInfo(val contentFile: Path, val etagFile: Path, val contentFileExists: Boolean)

  companion object {
    /**
     * Resolved as an application-level service on each access.
     */
    val instance: DownloadManager get() = ApplicationManager.getApplication().getService(DownloadManager::class.java)

    private val log = Logger.getInstance(DownloadManager::class.java)
  }

}
