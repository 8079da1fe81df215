/*
 * Turns a list of spec sources into local files and returns them as a promise of ExternalSpecInfo.
 * Each source is a path relative to the project base or a URL. prepareSpecs sorts the sources
 * under a lock, passes the local file paths to the modification listener, and then either resolves
 * at once or queues a background download for stale URLs. The lock guards currentDownloadProgress,
 * so a newer call cancels a running download, and a superseded task rejects its promise instead of
 * publishing. Missing files and failed downloads are reported through reportModelLoadingError.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.ExternalSpecInfo
import com.intellij.kubernetes.ui.reportModelLoadingError
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.psi.PsiManager
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.io.File

internal class KubernetesSpecManager(val project: Project) {
  companion object {
    private val log = Logger.getInstance(KubernetesSpecManager::class.java)
  }

  /**
   * The listener is wired once at construction to both bulk VFS events and PSI tree changes, and
   * the PSI listener is disposed with the project.
   */
  private val listener = SpecModificationListener(project).also {
    val connection = project.messageBus.connect()
    connection.subscribe(VirtualFileManager.VFS_CHANGES, BulkVirtualFileListenerAdapter(it))
    PsiManager.getInstance(project).addPsiTreeChangeListener(it, project)
  }

  private val lock = Object()

  /**
   * Indicator of the one download task allowed to publish its result, or null. Read and written
   * only inside synchronized(lock).
   */
  private var currentDownloadProgress: ProgressIndicator? = null

  private inner class SpecInfos(specSources: List<String>) {
    /**
     * Duplicate sources collapse to one entry and order is kept. Each Ref is filled by processAll
     * and may be replaced by update after a download.
     */
    private val specInfos = specSources.distinct().map { Pair(it, Ref<LocalFileInfo>()) }

    private val invalidSpecs = mutableListOf<String>()

    private val urlsToDownload = mutableListOf<Url>()

    private val _listenableFiles = mutableListOf<VirtualFile>()

    fun getUrlsToDownload(): Collection<Url> = urlsToDownload

    fun getInvalidSpecs(): Collection<String> = invalidSpecs

    val listenableFiles: Collection<String> get() = _listenableFiles.map { it.path }

    /**
     * Sorts each entry into one bucket: a stale URL goes to the download list and an existing
     * local file is listened to. Anything else is invalid. A URL whose cached file is up to date
     * lands in no list but still yields its file in setResult.
     */
    fun processAll() {
      specInfos.forEach {
        val absolutePathOrUrl = toAbsolutePathOrUrl(project.basePath!!, it.first)!!
        val localFileInfo = getLocalFileInfo(absolutePathOrUrl)

        it.second.set(localFileInfo)

        when {
          (localFileInfo.url != null) -> {
            if (!localFileInfo.isUpToDate) {
              urlsToDownload.add(localFileInfo.url)
            }
          }
          (localFileInfo.localFile != null) -> {
            _listenableFiles.add(localFileInfo.localFile)
          }
          else -> {
            invalidSpecs.add(absolutePathOrUrl)
          }
        }
      }
    }

    /**
     * With duplicates removed, at most one entry matches the URL. It is re-read from
     * DownloadManager so the new content file becomes visible.
     */
    fun update(url: Url) {
      getLocalFileInfo(url)?.also { fileInfo ->
        specInfos.firstOrNull { it.second.get().url == url }?.second?.set(fileInfo)
      } ?: log.warn("Missing just downloaded file for url: $url")
    }

    /**
     * Only entries with a local file are published, in source order. Invalid sources and URLs
     * whose download failed or was skipped are dropped.
     */
    fun setResult(promise: AsyncPromise<List<ExternalSpecInfo>>) {
      val fileInfos = specInfos.map { (location, fileRef) ->
        fileRef.get().localFile?.let { file ->
          ExternalSpecInfo(file, location)
        }
      }.filterNotNull()
      promise.setResult(fileInfos)
    }

    private inner class LocalFileInfo(val localFile: VirtualFile?, val isUpToDate: Boolean, val url: Url?)

    /**
     * A source that fails isUrl is looked up on disk. A missing file, or a URL that Urls.parse
     * cannot read, ends as an all-null info, which processAll records as invalid.
     */
    private fun getLocalFileInfo(pathOrUrl: String): LocalFileInfo {
      return (if (isUrl(pathOrUrl)) {
        getLocalFileInfo(Urls.parse(pathOrUrl, false))
      } else {
        getLocalFileInfo(LocalFileSystem.getInstance().findFileByIoFile(File(pathOrUrl)))
      }) ?: LocalFileInfo(null, false, null)
    }

    private fun getLocalFileInfo(url: Url?): LocalFileInfo? {
      if (url == null) return null
      // When DownloadManager has no record, the URL is kept with no file and isUpToDate false, so
      // processAll queues it for download.
      return DownloadManager.getInstance().getLocalFileInfo(url)?.let {
        LocalFileInfo(it.contentFile, it.isUpToDate, url)
      } ?: LocalFileInfo(null, false, url)
    }

    private fun getLocalFileInfo(file: VirtualFile?): LocalFileInfo? {
      if (file != null) {
        return LocalFileInfo(file, true, null)
      }
      return null
    }
  }

  fun prepareSpecs(specSources: List<String>): Promise<List<ExternalSpecInfo>> {
    val result = AsyncPromise<List<ExternalSpecInfo>>()

    val specInfos = SpecInfos(specSources)

    // Cancelling and clearing the old indicator makes that task's finally block see a mismatch and
    // reject its own promise.
    synchronized(lock) {
      currentDownloadProgress?.let {
        it.cancel()
        currentDownloadProgress = null
      }

      listener.update(emptyList())

      specInfos.processAll()
      listener.update(specInfos.listenableFiles)
    }

    if (specInfos.getUrlsToDownload().isNotEmpty()) {
      object : Task.Backgroundable(project, KubernetesBundle.message("KubernetesModelProvider.model.loading.background.task.title")) {
        override fun run(indicator: ProgressIndicator) {
          val invalidUrls = mutableListOf<Url>()

          // Registering here also cancels any task that registered after this call's lock section.
          synchronized(lock) {
            currentDownloadProgress?.cancel() // a newer download task supersedes the running one
            currentDownloadProgress = indicator
          }

          var currentProgress = 0
          indicator.isIndeterminate = false
          // overall progress is tracked on the outer indicator, so per-file progress updates are ignored
          val singleFileIndicator = object : ProgressIndicator by indicator {
            override fun setIndeterminate(indeterminate: Boolean) {
            }

            override fun setFraction(fraction: Double) {
            }
          }
          try {
            for (downloadUrl in specInfos.getUrlsToDownload()) {
              if (indicator.isCanceled) {
                break
              }
              try {
                DownloadManager.getInstance().download(downloadUrl, singleFileIndicator, false)
                specInfos.update(downloadUrl)
              } catch (e: ProcessCanceledException) {
                break
              } catch (e: Exception) {
                invalidUrls.add(downloadUrl)
                log.warn("Unable to download remote spec", e)
              } finally {
                // The count also advances on failure or cancel. With 3 URLs, the fraction after
                // the second attempt is 2/3.
                currentProgress++
                indicator.fraction = currentProgress.toDouble() / specInfos.getUrlsToDownload().size
              }
            }
          } finally {
            // Only the task still registered publishes. A superseded one errors its promise, even
            // if all of its downloads finished.
            val rejectResult = synchronized(lock) {
              if (currentDownloadProgress == indicator) {
                currentDownloadProgress = null
                false
              } else {
                true
              }
            }
            if (rejectResult) {
              result.setError("no more actual")
            } else {
              specInfos.setResult(result)
            }
          }
          // Bad URLs are reported after the promise has settled.
          if (invalidUrls.isNotEmpty()) {
            val errorMessage = KubernetesBundle.message("KubernetesModelProvider.model.loading.bad.urls.error") +
                invalidUrls.joinToString("\n")
            reportModelLoadingError(errorMessage, project)
          }
        }
      }.queue()
    } else {
      // Nothing to download, so the promise is resolved synchronously on the caller's thread.
      specInfos.setResult(result)
    }

    // Missing sources are reported on every call, whether or not a download was queued.
    if (specInfos.getInvalidSpecs().isNotEmpty()) {
      reportModelLoadingError(
          KubernetesBundle.message("KubernetesModelProvider.model.loading.missing.files.error") +
              specInfos.getInvalidSpecs().joinToString("\n"), project
      )
    }
    return result
  }
}
