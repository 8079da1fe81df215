/*
 * Indexes a gzip-compressed tar archive and reads its file entries for the tgz file system.
 * createEntriesMap walks the tar stream once. For each file entry it records where the entry's
 * data starts in the uncompressed stream. contentsToByteArray unpacks the whole archive into a
 * copy under the IDE system directory, then skips to that offset and reads the entry's length in
 * bytes. The copy is reused while its modification time matches the archive's, and dispose deletes
 * it.
 */
package com.intellij.kubernetes.helm.tgz

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.impl.ArchiveHandler
import com.intellij.util.ArrayUtilRt
import com.intellij.util.PathUtil
import com.intellij.util.text.ByteArrayCharSequence
import gnu.trove.THashMap
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.util.zip.GZIPInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

class TgzHandler(path: String) : ArchiveHandler(path) {

  private val TEMP_DIR = "kubernetes/helm/tgz"

  /**
   * The root entry is keyed by the empty string. If building the gzip or tar stream throws, for
   * example on a file that is not gzip, the raw file stream is closed before the error is
   * rethrown.
   */
  override fun createEntriesMap(): MutableMap<String, EntryInfo> {
    val map = THashMap<String, EntryInfo>()
    map[""] = createRootEntry()
    val fileInputStream = FileInputStream(file)
    val tarArchiveInputStream = try {
      TarArchiveInputStream(GZIPInputStream(fileInputStream))
    }
    catch (e: Throwable) {
      fileInputStream.close()
      throw e
    }
    tarArchiveInputStream.use { stream ->
      var entry = stream.nextTarEntry
      while (entry != null) {
        // Right after nextTarEntry, bytesRead is the count of uncompressed bytes consumed so far,
        // which is where this entry's data begins.
        getOrCreate(map, entry, stream.bytesRead)
        entry = stream.nextTarEntry
      }
    }
    return map
  }

  /**
   * Parent directories that have no entry of their own are created through the inherited string
   * overload. When a name repeats, the first entry stays.
   */
  private fun getOrCreate(map: MutableMap<String, EntryInfo>, tarEntry: TarArchiveEntry, offset: Long): EntryInfo {
    val entryName = PathUtil.toSystemIndependentName(tarEntry.getName())
    var entry = map[entryName]
    if (entry == null) {
      val path = splitPath(entryName)
      // splitPath turns "templates/x.yaml" into ("templates", "x.yaml").
      val parentEntry = getOrCreate(map, path.first)
      val shortName = ByteArrayCharSequence.convertToBytesIfPossible(path.second)
      entry = if (tarEntry.isDirectory) {
        EntryInfo(shortName, true, tarEntry.size, tarEntry.modTime.time, parentEntry)
      }
      else {
        TarEntryInfo(parentEntry, shortName, tarEntry.size, tarEntry.modTime.time, offset)
      }
      map[entryName] = entry
    }
    return entry
  }

  override fun contentsToByteArray(relativePath: String): ByteArray {
    val file = file
    // Entries are read by offset from a decompressed copy of the archive kept in the system directory
    val copy = getTempFile(file)
    // The copy's timestamp is set to the archive's below, so a changed archive makes this
    // comparison fail and the copy is rebuilt.
    if (!copy.exists() || copy.lastModified() != file.lastModified()) {
      FileUtil.createParentDirs(copy)
      FileInputStream(file).use { fileInput ->
        GZIPInputStream(fileInput).use { input ->
          FileOutputStream(copy).use { output ->
            FileUtil.copy(input, output)
          }
        }
      }
      Files.setLastModifiedTime(copy.toPath(), Files.getLastModifiedTime(file.toPath()))
    }
    FileInputStream(copy).use { input ->
      return readContentsFromStream(relativePath, input)
    }
  }

  @Throws(IOException::class)
  fun readContentsFromStream(relativePath: String, inputStream: InputStream): ByteArray {
    // A directory or an unknown path makes this cast throw.
    val info = getEntryInfo(relativePath) as TarEntryInfo
    val stream = BufferedInputStream(inputStream)
    stream.use { input ->
      if (input.skip(info.offset) == info.offset) {
        return FileUtil.loadBytes(input, info.length.toInt())
      }
    }
    return ArrayUtilRt.EMPTY_BYTE_ARRAY
  }

  override fun dispose() {
    super.dispose()
    val file = file
    FileUtil.delete(getTempFile(file))
  }

  private fun getTempFile(file: File): File {
    // The hash of the full path keeps "/a/chart.tgz" and "/b/chart.tgz" from sharing one copy
    // file.
    val hash = Integer.toHexString(file.getPath().hashCode())
    return File(PathManager.getSystemPath() + '/' + TEMP_DIR + '/' + file.name + '_' + hash)
  }

  /**
   * The offset counts bytes into the decompressed tar stream, not into the .tgz file.
   */
  private class TarEntryInfo(parent: EntryInfo, shortName: CharSequence, length: Long, timestamp: Long, val offset: Long)
    : EntryInfo(shortName, false, length, timestamp, parent)
}
