/*
 * Resolves the spec sources a project uses into ExternalSpecInfo lists, downloading stale remote
 * specs and, on request, the current cluster's OpenAPI and CRD files in a cancellable background
 * task. prepareSpecs cancels any running download, resets the shared availability state,
 * classifies sources through UserDefinedSpecInfos, and then either answers at once or starts the
 * download phase. Per-source and cluster availability are kept in fields that specErrorsReported
 * reads back. The returned AsyncPromise is resolved with results, failed when a newer call has
 * superseded the run, or cancelled.
 */
package com.intellij.kubernetes

import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.model.ExternalSpecInfo
import com.intellij.kubernetes.ui.createModelLoadingErrorNotification
import com.intellij.kubernetes.view.vfs.sanitizeFileName
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.forEachWithProgress
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.platform.util.progress.progressStep
import com.intellij.platform.util.progress.withRawProgressReporter
import com.intellij.util.Url
import com.intellij.util.Urls
import java.io.File
import java.net.UnknownHostException
import java.nio.file.Files
import java.nio.file.Path
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise

private val LOG = logger<KubernetesSpecManager>()

class KubernetesSpecManager(@JvmField internal val project: Project, private val coroutineScope: CoroutineScope) {

  // withErrors is a snapshot of specErrorsReported taken when the promise is resolved.
  class SpecResults(val mainSpec: ExternalSpecInfo?, val auxSpecs: List<ExternalSpecInfo>,
                    val withErrors: Boolean)

  // Watches the existing local spec files; it is cleared and then refilled on each prepareSpecs
  // call.
  internal val listener = SpecModificationListener(project = project)
  // Guards currentDownloadJob and the reset-and-analyze sequence, so two runs never interleave
  // their state resets.
  internal val lock = Any()
  // Job of the background task that is downloading now, or null; a run compares it with its own
  // job to learn whether it is still the current one.
  internal var currentDownloadJob: Job? = null

  // Keyed by spec source, or by resolved path for missing local files; remote sources get an entry
  // only once their download succeeds or fails.
  private val externalSpecAvailabilityInfo = ConcurrentHashMap<String, AvailabilityInfo>()

  // Null until the cluster download finishes or fails, and reset to null at the start of each
  // prepareSpecs call.
  var clusterSpecAvailabilityInfo: AvailabilityInfo? = null
    private set

  enum class AvailabilityStatus {

    /**
     * model or auxiliary spec is available
     */
    AVAILABLE,

    /**
     * model or auxiliary spec becomes unavailable
     */
    UNAVAILABLE
  }

  class AvailabilityInfo(val status: AvailabilityStatus, val error: Throwable? = null) {

    /**
     * Null when there is no error; an UnknownHostException gets an "Unknown host:" prefix, and any
     * other error uses its localized message.
     */
    val errorMessage: String?
      get() = if (error is UnknownHostException) {
        "Unknown host: ${error.message}"
      }
      else {
        error?.localizedMessage
      }
  }

  // False when nothing is recorded; true once the cluster or any single source is UNAVAILABLE.
  internal val specErrorsReported: Boolean
    get() =
      clusterSpecAvailabilityInfo?.status == AvailabilityStatus.UNAVAILABLE || externalSpecAvailabilityInfo.values.any { it.status == AvailabilityStatus.UNAVAILABLE }

  internal fun setExternalSpecAvailabilityStatus(sourceSpec: String, e: Throwable?) {
    externalSpecAvailabilityInfo[sourceSpec] = makeAvailabilityInfo(e)
  }

  // Any throwable gives UNAVAILABLE and is kept for errorMessage; null gives AVAILABLE.
  internal fun makeAvailabilityInfo(e: Throwable?): AvailabilityInfo {
    val availabilityStatus = if (e != null) AvailabilityStatus.UNAVAILABLE else AvailabilityStatus.AVAILABLE
    return AvailabilityInfo(availabilityStatus, e)
  }

  // Null for a source the latest run has not analyzed or has not yet downloaded.
  fun getSpecErrorStatus(specSource: String): AvailabilityInfo? {
    return externalSpecAvailabilityInfo[specSource]
  }

  // Returns at once; the work runs on the IO dispatcher, and a later call supersedes an earlier
  // one.
  fun prepareSpecs(getSpecFromCluster: Boolean, specSources: List<String>,
                   reportToEventLog: Boolean = true): AsyncPromise<SpecResults> {
    val result = AsyncPromise<SpecResults>()

    coroutineScope.launch(Dispatchers.IO) {
      val specInfos = UserDefinedSpecInfos(specSources = specSources)

      synchronized(lock) {
        // Cancelling and clearing the job here means that the old run's finally no longer finds
        // its own job, so its promise fails with "not actual anymore".
        currentDownloadJob?.let { job ->
          job.cancel()
          currentDownloadJob = null
        }

        clusterSpecAvailabilityInfo = null
        externalSpecAvailabilityInfo.clear()
        // Clearing first stops watching files of sources that were removed before the new local
        // files are registered.
        listener.update(emptyList())

        specInfos.analyzeSpecs()
        listener.update(specInfos.listenableFiles)
        // Missing local files get a generic error; stale remote sources stay without an entry
        // until their download finishes.
        specInfos.invalidSpecs.forEach { spec -> setExternalSpecAvailabilityStatus(spec, e = Exception("File does not exist")) }
        specInfos.validSpecs.forEach { spec -> setExternalSpecAvailabilityStatus(spec, null) }
      }

      if (reportToEventLog && specInfos.invalidSpecs.isNotEmpty()) {
        createModelLoadingErrorNotification(KubernetesBundle.message("KubernetesModelProvider.model.loading.missing.files.error")
                                              + specInfos.invalidSpecs.joinToString("\n")).notify(project)
      }

      // Nothing to fetch: resolve with no main spec and only the user sources that have a local
      // file.
      if (!getSpecFromCluster && specInfos.urlsToDownload.isEmpty()) {
        result.setResult(SpecResults(null, specInfos.extractExternalSpecInfos(), specErrorsReported))
        return@launch
      }

      var mainApiSpec: ExternalSpecInfo? = null
      var mainCrdSpec: ExternalSpecInfo? = null

      withBackgroundProgress(project, KubernetesBundle.message("KubernetesModelProvider.model.loading.background.task.title"),
                             cancellable = true) {
        val invalidUrls = Collections.synchronizedList(mutableListOf<Url>())

        synchronized(lock) {
          // Another run registered its job after this one's reset, so this run backs out and
          // cancels its promise.
          if (currentDownloadJob != null) {
            result.cancel()
            return@withBackgroundProgress
          }
          currentDownloadJob = coroutineContext.job
        }

        if (getSpecFromCluster) {
          indeterminateStep {
            // Records the failure as cluster unavailability, optionally notifies, and logs; the
            // catch below calls it directly.
            val clusterSpecErrorHandler = CoroutineExceptionHandler { _, exception ->
              clusterSpecAvailabilityInfo = makeAvailabilityInfo(exception)
              if (reportToEventLog) {
                createModelLoadingErrorNotification(KubernetesBundle.message(
                  "KubernetesModelProvider.model.cluster.spec.loading.error", exception.message ?: exception)).notify(project)
              }

              LOG.warn("Unable to retrieve spec from cluster", exception)
            }
            try {
              withContext(clusterSpecErrorHandler) {
                fun refreshAndFindSpecInfo(kubeContextName: String, path: Path): ExternalSpecInfo? {
                  return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path)?.let { ExternalSpecInfo(it, kubeContextName) }
                }

                val api = KubernetesApiProvider.getInstanceAsync(project)
                // Without a model the block ends early and clusterSpecAvailabilityInfo stays null.
                val model = api.findModelForEditor() ?: return@withContext
                val kubeContextName = model.currentContext.sanitizeFileName()
                // Files are named per sanitized context, so a context "prod" gives
                // prod.openapi.json and prod.crd.yaml under kubernetes/cluster-spec in the system
                // path.
                val clusterSpecDir = Path.of(PathManager.getSystemPath(), "kubernetes", "cluster-spec")
                Files.createDirectories(clusterSpecDir)

                val mainApiPath = clusterSpecDir.resolve("${kubeContextName}.openapi.json")
                model.downloadOpenApi(mainApiPath)
                // Refreshing makes the newly written file visible to the VFS; the result is null
                // if the file is not found.
                mainApiSpec = refreshAndFindSpecInfo(kubeContextName, mainApiPath)

                val mainCrdPath = clusterSpecDir.resolve("${kubeContextName}.crd.yaml")
                model.downloadCustomResourceDefinitions(mainCrdPath)
                mainCrdSpec = refreshAndFindSpecInfo(kubeContextName, mainCrdPath)

                clusterSpecAvailabilityInfo = makeAvailabilityInfo(null)
              }
            }
            catch (e: Exception) {
              // Cancellation is rethrown so the job stops; any other failure is recorded without
              // aborting the URL downloads that follow.
              if (e is CancellationException || e is ProcessCanceledException) throw e
              clusterSpecErrorHandler.handleException(coroutineContext, e)
            }
          }
        }
        try {
          progressStep(endFraction = 1.0) {
            // The true argument lets downloads run concurrently, which is why invalidUrls is a
            // synchronized list.
            specInfos.urlsToDownload.forEachWithProgress(true) { downloadUrl ->
              withRawProgressReporter {
                // Bridges to the blocking DownloadManager call, which takes the current
                // ProgressIndicator.
                coroutineToIndicator {
                  try {
                    DownloadManager.getInstance().download(downloadUrl, ProgressManager.getGlobalProgressIndicator(), false)
                    // On success the source's stored file info is refreshed and the source is
                    // marked available.
                    specInfos.update(downloadUrl)
                  }
                  catch (e: ProcessCanceledException) {
                    throw e
                  }
                  catch (e: Exception) {
                    // A failed URL is collected for the notification and its source is marked
                    // unavailable; the other URLs continue.
                    invalidUrls += downloadUrl
                    val specSource = specInfos.findSpecSourceByUrl(downloadUrl)
                    if (specSource != null) {
                      setExternalSpecAvailabilityStatus(specSource, e)
                    }
                    LOG.warn("Unable to download remote spec", e)
                  }
                }
              }
            }
          }
        }
        finally {
          // Runs on cancellation too; only the run whose job is still current clears the field and
          // publishes results.
          val actual = synchronized(lock) {
            if (currentDownloadJob === coroutineContext.job) {
              currentDownloadJob = null
              true
            }
            else {
              false
            }
          }

          if (!actual) {
            result.setError("not actual anymore")
          }
          else {
            // The cluster CRD file comes first among the aux specs, ahead of the user sources.
            result.setResult(SpecResults(mainSpec = mainApiSpec,
                                         auxSpecs = listOfNotNull(mainCrdSpec) + specInfos.extractExternalSpecInfos(),
                                         withErrors = specErrorsReported))
          }
        }

        // Sent after the promise is settled, so the caller is not held up by the notification.
        if (reportToEventLog && invalidUrls.isNotEmpty()) {
          createModelLoadingErrorNotification(KubernetesBundle.message(
            "KubernetesModelProvider.model.loading.bad.urls.error") + invalidUrls.joinToString("\n")).notify(project)
        }
      }
    }.invokeOnCompletion {
      // Covers paths that never settled the promise, such as cancellation before the background
      // task registered its job.
      if (result.isDone) return@invokeOnCompletion
      when (it) {
        is CancellationException, null -> result.cancel()
        else -> {
          LOG.error("Unhandled download state", it)
          result.setError(it)
        }
      }
    }

    return result
  }

  // analyzeSpecs must run before the other members, because each Ref holds null until then.
  inner class UserDefinedSpecInfos(specSources: List<String>) {

    /**
     * Duplicate source strings are dropped, so each source is analyzed once.
     */
    private val sourceSpecInfos = specSources.distinct().map { it to Ref<LocalFileInfo>(null) }

    private val _validSpecs = mutableListOf<String>()
    private val _invalidSpecs = mutableListOf<String>()
    private val _urlsToDownload = mutableListOf<Url>()
    private val _listenableFiles = mutableListOf<VirtualFile>()

    val validSpecs: Collection<String> get() = _validSpecs
    val invalidSpecs: Collection<String> get() = _invalidSpecs
    val urlsToDownload: Collection<Url> get() = _urlsToDownload
    /**
     * Paths of the existing local files, handed to the listener.
     */
    val listenableFiles: Collection<String> get() = _listenableFiles.map(VirtualFile::getPath)

    fun analyzeSpecs() {
      for ((specSource, fileInfoRef) in sourceSpecInfos) {
        // Each source is turned into an absolute path or a URL using the project base path.
        val path = toAbsolutePathOrUrl(project.basePath!!, specSource)!!
        val localFileInfo = getLocalFileInfo(path)
        fileInfoRef.set(localFileInfo)
        // An up-to-date remote source is valid without a download; a stale or never-downloaded one
        // is queued; an existing local file is valid and watched; anything else is invalid under
        // its resolved path.
        if (localFileInfo.url != null) {
          //remote file
          if (localFileInfo.isUpToDate) {
            _validSpecs += specSource
          }
          else {
            _urlsToDownload += localFileInfo.url
          }
        }
        else if (localFileInfo.localFile != null) {
          // a local file which exists
          _validSpecs += specSource
          _listenableFiles += localFileInfo.localFile
        }
        else {
          // path to a local file doesn't exist
          _invalidSpecs += path
        }
      }
    }

    /**
     * Re-reads DownloadManager's info for the downloaded URL and stores it on the matching source.
     */
    fun update(url: Url) {
      val localFileInfo = getLocalFileInfo(url)
      if (localFileInfo != null) {
        findSpecSourceRecordByUrl(url)?.let { (specSource, fileRef) ->
          fileRef.set(localFileInfo)
          setExternalSpecAvailabilityStatus(specSource, null)
        }
      }
      else {
        LOG.warn("Missing just downloaded file for url: $url")
      }
    }

    fun findSpecSourceByUrl(url: Url): String? = findSpecSourceRecordByUrl(url)?.first

    private fun findSpecSourceRecordByUrl(url: Url): Pair<String, Ref<LocalFileInfo>>? {
      // The first source whose stored info carries this URL wins when two sources resolve to the
      // same URL.
      return sourceSpecInfos.firstOrNull {
        it.second.get().url == url
      }
    }

    /**
     * Sources with no local file, such as missing paths or failed downloads, are left out.
     */
    fun extractExternalSpecInfos(): List<ExternalSpecInfo> =
      sourceSpecInfos.mapNotNull { it.second.get().localFile?.let { vf -> ExternalSpecInfo(vf, it.first) } }

    private inner class LocalFileInfo(
      val localFile: VirtualFile?,
      val isUpToDate: Boolean,
      val url: Url?
    )

    /**
     * Falls back to an info with no file, no URL and not up to date when the URL cannot be parsed
     * or the file is not found.
     */
    private fun getLocalFileInfo(pathOrUrl: String): LocalFileInfo {
      return if (isUrl(pathOrUrl)) {
        getLocalFileInfo(Urls.parse(pathOrUrl, false))
      }
      else {
        getLocalFileInfo(LocalFileSystem.getInstance().findFileByIoFile(File(pathOrUrl)))
      } ?: LocalFileInfo(null, false, null)
    }

    /**
     * A URL with no local copy yields an info that is not up to date, so analyzeSpecs queues it
     * for download.
     */
    private fun getLocalFileInfo(url: Url?): LocalFileInfo? = url?.let {
      DownloadManager.getInstance().getLocalFileInfo(it)?.let { info -> LocalFileInfo(info.contentFile, info.isUpToDate(), url) }
      ?: LocalFileInfo(null, false, url)
    }

    /**
     * A local file that exists is always treated as up to date.
     */
    private fun getLocalFileInfo(file: VirtualFile?): LocalFileInfo? = file?.let { LocalFileInfo(it, true, null) }
  }
}
