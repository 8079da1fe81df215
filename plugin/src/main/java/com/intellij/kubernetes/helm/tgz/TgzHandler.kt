/*
 * Reads gzip-compressed tar archives for the virtual file system. createEntriesMap scans the
 * archive once, recording each entry's parent, size, time and the position of its data in the
 * uncompressed tar stream. To read an entry, the whole archive is first decompressed into a temp
 * file under the IDE system directory, which is reused while its timestamp matches the archive's;
 * the reader then skips to the recorded position. dispose deletes that temp file.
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

class TgzHandler constructor(path: String) : ArchiveHandler(path) {

	private val TEMP_DIR = "kubernetes/helm/tgz"

	override fun createEntriesMap(): Map<String, EntryInfo> {
		val map = THashMap<String, EntryInfo>()
		// Top-level entries find their parent under this empty key.
		map[""] = createRootEntry()
		FileInputStream(file).use { fileInput ->
			TarArchiveInputStream(GZIPInputStream(fileInput)).use {
				var tarEntry = it.getNextTarEntry()
				while (tarEntry != null) {
					// Just after a header is read, getBytesRead is the uncompressed position where
					// this entry's data starts, which is later used as the skip offset.
					getOrCreate(map, tarEntry, it.getBytesRead())
					tarEntry = it.getNextTarEntry()
				}
			}
		}
		return map
	}

	override fun contentsToByteArray(relativePath: String): ByteArray {
		val archiveFile = file
		val tmpUncompressedFile = getTempFile(archiveFile)
		// The temp file's modification time is copied from the archive below, so a different time
		// means the archive changed and the tar is rebuilt.
		if (!tmpUncompressedFile.exists() || tmpUncompressedFile.lastModified() != archiveFile.lastModified()) {
			FileUtil.createParentDirs(tmpUncompressedFile)
			FileInputStream(archiveFile).use { fileInput ->
				GZIPInputStream(fileInput).use { ungzipInput ->
					FileOutputStream(tmpUncompressedFile).use { out ->
						FileUtil.copy(ungzipInput, out)
					}
				}
			}
			Files.setLastModifiedTime(tmpUncompressedFile.toPath(), Files.
					getLastModifiedTime(archiveFile.toPath()))
		}

		FileInputStream(tmpUncompressedFile).use {
			return readContentsFromStream(relativePath, it)
		}
	}

	@Throws(IOException::class)
	fun readContentsFromStream(relativePath: String, inputStream: InputStream): ByteArray {
		val tarEntryInfo = getEntryInfo(relativePath) as TarEntryInfo
		BufferedInputStream(inputStream).use { bis ->
			val offset = tarEntryInfo.offset
			// If skip stops short, an empty array is returned instead of reading from the wrong
			// position.
			val l = bis.skip(offset)
			if (l == offset) {
				return FileUtil.loadBytes(bis, tarEntryInfo.length.toInt())
			}
		}

		return ArrayUtilRt.EMPTY_BYTE_ARRAY
	}

	override fun dispose() {
		super.dispose()
		val archiveFile = file
		val tmpUncompressedFile = getTempFile(archiveFile)
		FileUtil.delete(tmpUncompressedFile)
	}

	private fun getOrCreate(map: MutableMap<String, EntryInfo>, tarEntry: TarArchiveEntry, offset: Long): EntryInfo {
		var name = tarEntry.name
		name = PathUtil.toSystemIndependentName(name)
		// A name that is already mapped keeps its first entry.
		var entry = map[name]
		if (entry == null) {
			val path = splitPathAndFix(name)
			val parentEntry = getOrCreate(map, path.first)
			val shortName = ByteArrayCharSequence.convertToBytesIfPossible(path.second)
			entry = if (tarEntry.isDirectory) EntryInfo(shortName, true, tarEntry.size,
					tarEntry.modTime.time, parentEntry) else TarEntryInfo(parentEntry, shortName,
					tarEntry.size, tarEntry.modTime.time, offset)
			map[path.third] = entry
		}

		return entry
	}

	private fun getTempFile(file: File): File {
		// The hex hash of the full path keeps archives that share a file name in different folders
		// from sharing one temp file.
		return File(PathManager.getSystemPath() + '/' + TEMP_DIR + '/' + file.name + '_' +
				Integer.toHexString(file.path.hashCode()))
	}

	/**
	 * Adds the data offset within the uncompressed tar to the standard entry info; it always
	 * describes a file, not a directory.
	 */
	private class TarEntryInfo(parent: EntryInfo, shortName: CharSequence, length: Long, timestamp: Long, val offset: Long)
		: EntryInfo(shortName, false, length, timestamp, parent)
}
