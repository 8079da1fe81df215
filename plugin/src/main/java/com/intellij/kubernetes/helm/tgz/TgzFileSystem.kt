/*
 * Exposes .tgz archives as a virtual file system under the helm-tgz protocol, where a path such as
 * /charts/app.tgz!/templates/a.yaml names an entry inside the archive. Paths are split and joined
 * at the "!/" separator. Lookup, refresh and caching are passed to VfsImplUtil, which gets a
 * TgzHandler for the archive to read its entries. Attribute and child-listing queries go through
 * DiskQueryRelay, so a caller waiting on the disk can still be cancelled.
 */
package com.intellij.kubernetes.helm.tgz

import com.intellij.openapi.util.io.FileAttributes
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.DiskQueryRelay
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.ArchiveHandler
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.openapi.vfs.newvfs.VfsImplUtil

private const val TGZ_EXTENSION = "tgz"
private const val PROTOCOL = "helm-tgz"
private const val SEPARATOR = "!/"

class TgzFileSystem : ArchiveFileSystem() {
	private val myAttrGetter = DiskQueryRelay<VirtualFile, FileAttributes> { super.getAttributes(it) }
	private val myChildrenGetter = DiskQueryRelay<VirtualFile, Array<String>> { super.list(it) }

	override fun getProtocol(): String {
		return PROTOCOL
	}

	override fun extractRootPath(normalizedPath: String): String {
		// Example: "/c/app.tgz!/values.yaml" gives "/c/app.tgz!/", while a path with no "!/" or
		// one starting with it gives an empty root.
		val endIndex = normalizedPath.indexOf(SEPARATOR)
		return if (endIndex > 0) normalizedPath.substring(0, endIndex + SEPARATOR.length) else ""
	}

	override fun extractLocalPath(rootPath: String): String {
		// Inverse of composeRootPath: "/c/app.tgz!/" becomes "/c/app.tgz".
		return StringUtil.trimEnd(rootPath, SEPARATOR)
	}

	override fun composeRootPath(localPath: String): String {
		return localPath + SEPARATOR
	}

	override fun getHandler(entryFile: VirtualFile): ArchiveHandler {
		// The lambda turns the archive's local path into a TgzHandler that reads that archive.
		return VfsImplUtil.getHandler<ArchiveHandler>(this, entryFile, { localPath -> TgzHandler(localPath) })
	}

	override fun findFileByPath(path: String): VirtualFile? {
		return VfsImplUtil.findFileByPath(this, path)
	}

	override fun findFileByPathIfCached(path: String): VirtualFile? {
		return VfsImplUtil.findFileByPathIfCached(this, path)
	}

	override fun refreshAndFindFileByPath(path: String): VirtualFile? {
		return VfsImplUtil.refreshAndFindFileByPath(this, path)
	}

	override fun refresh(asynchronous: Boolean) {
		VfsImplUtil.refresh(this, asynchronous)
	}

	override fun getAttributes(file: VirtualFile): FileAttributes? {
		return myAttrGetter.accessDiskWithCheckCanceled(file)
	}

	override fun list(file: VirtualFile): Array<String> {
		return myChildrenGetter.accessDiskWithCheckCanceled(file)
	}

	override fun isCorrectFileType(local: VirtualFile): Boolean {
		// Only the exact extension is compared, so "chart.TGZ" or "chart.tar.gz" is not taken as
		// an archive.
		return local.extension == TGZ_EXTENSION
	}

	companion object {

		fun getInstance(): TgzFileSystem {
			// The cast requires the helm-tgz file system to be registered with the
			// VirtualFileManager.
			return VirtualFileManager.getInstance().getFileSystem(PROTOCOL) as TgzFileSystem
		}

		/**
		 * archive file -> archive root VF
		 */
		fun findRootByLocalArchive(archiveFile: VirtualFile): VirtualFile? =
			getInstance().findFileByPath(getInstance().getRootPathByLocal(archiveFile))

		/**
		 * archive root VF -> archive file
		 */
		fun getLocalArchiveByRoot(root: VirtualFile): VirtualFile? {
			return getInstance().findLocalByRootPath(root.path)
		}

		/*
		 * is virtual file a tgz archive file
		 */
		fun isCorrectFile(archiveFile: VirtualFile): Boolean {
			// Directories are rejected even when their names end in .tgz.
			return !archiveFile.isDirectory && getInstance().isCorrectFileType(archiveFile)
		}
	}
}
