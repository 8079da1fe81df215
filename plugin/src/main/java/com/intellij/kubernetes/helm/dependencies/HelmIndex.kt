/*
 * Resolves Helm chart metadata for a project from two sources: a chart index downloaded from a URL
 * (Artifact Hub by default), and the local index files of repositories listed by "helm repo list".
 * The list of added repositories is recomputed in the background through HelmExecutionManager and
 * read back as a possibly stale value. forceUpdateAddedReposCache refreshes the Helm config first
 * and then waits for a recomputation. A repository lookup maps a repo URL to the added repo's
 * name, then to "<name>-index.yaml" in Helm's repository cache. That file is parsed through caches
 * stamped with its modification time. Download and parse failures are logged and returned as null.
 */
package com.intellij.kubernetes.helm.dependencies

import com.intellij.execution.ExecutionException
import com.intellij.kubernetes.DownloadManager
import com.intellij.kubernetes.StampBasedCache
import com.intellij.kubernetes.eventuallyUpdatedInBackgroundLazy
import com.intellij.kubernetes.withDurationLogged
import com.intellij.kubernetes.helm.HelmExecutionManager
import com.intellij.kubernetes.helm.dependencies.dto.HubChartDto
import com.intellij.kubernetes.helm.dependencies.dto.HubRepoDto
import com.intellij.kubernetes.helm.dependencies.dto.RepoChartDto
import com.intellij.kubernetes.helm.dependencies.dto.readChartNames
import com.intellij.kubernetes.helm.dependencies.dto.readHubCharts
import com.intellij.kubernetes.helm.dependencies.dto.readRepoCharts
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.CSVReader
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls

import java.io.StringReader
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

import javax.naming.OperationNotSupportedException

import org.jetbrains.annotations.TestOnly

/**
 * Gets and caches the HELM hub index and the HELM repositories index (`helm repo list`).
 * The hub index is taken from Artifact Hub.
 * Repositories index is obtained by the "helm repo list" command, see [HelmExecutionManager].
 *
 */
@Service(Service.Level.PROJECT)
class HelmIndex(val project: Project) {
  companion object {
    private val log = Logger.getInstance(HelmIndex::class.java)

    // To avoid blocking on "helm repo list" command, try updating charts cache in background with default timeout 
    // and return the "eventually-consistent" value, i.e. may be older than actually which is acceptable in most cases.
    // Provide ability for blocking update for contexts that require up-to-date value.   
    private const val ADDED_REPOS_UPDATE_TIMEOUT: Long = 10000
    private const val CHART_INDEX_URL = "https://artifacthub.io/api/v1/helm-exporter"
  }

  /**
   * Mutable so tests can point the hub index at a local file; reset restores the default URL.
   */
  private var chartIndexUrl = CHART_INDEX_URL
  private val helmExecutionManager get() = HelmExecutionManager.getInstance(project)
  /**
   * Filled by calculateAddedRepos, which receives the background task's progress indicator;
   * readers get the last computed value instead of blocking on Helm.
   */
  private val addedReposValue = eventuallyUpdatedInBackgroundLazy(ADDED_REPOS_UPDATE_TIMEOUT, project, KubernetesBundle.message("HelmIndex.refresh.helm.repository.list.task.title")) {
    calculateAddedRepos(it)
  }

  /**
   * The stamp is the index file's last-modified time in milliseconds, so a rewritten index file is
   * parsed again rather than served from the cache.
   */
  private val repoChartsCache = StampBasedCache<RepoChartsCacheKey, List<RepoChartDto>>(
    { chartInfo -> Files.getLastModifiedTime(chartInfo.contentFile).toMillis() },
    { chartInfo -> readRepoCharts(chartInfo.contentFile, chartInfo.chartName) },
    null, 100, Duration.ofMinutes(10))

  /**
   * Keyed by the index file path alone, since chart names do not depend on any single chart.
   */
  private val repoChartNamesCache = StampBasedCache<Path, List<String>>(
    { path -> Files.getLastModifiedTime(path).toMillis() },
    { path -> readChartNames(path) },
    Path::toString, 100, Duration.ofMinutes(100))

  /**
   * Clears all three layers: hub URL, cached repo list and Helm configuration.
   */
  fun reset() {
    chartIndexUrl = CHART_INDEX_URL
    addedReposValue.reset()
    helmExecutionManager.resetConfig()
  }

  /**
   * Forces update of the cache of helm repositories added to the Helm configuration. 
   * Invokes the "helm repo list" command synchronously, updates the internal cache accordingly.  
   */
  fun forceUpdateAddedReposCache() {
    // The config is refreshed before the list is recomputed, so "helm repo list" runs against the
    // current Helm configuration.
    helmExecutionManager.forceUpdateConfigAndWait()
    addedReposValue.requestUpdateAndWait(ADDED_REPOS_UPDATE_TIMEOUT)
  }

  /**
   * Null when the latest calculation failed; see calculateAddedRepos.
   */
  val addedRepos: Collection<HubRepoDto>? get() = addedReposValue.value

  private fun calculateAddedRepos(progressIndicator: ProgressIndicator): List<HubRepoDto>? {
    return try {
      withDurationLogged("calculateAddedRepos", log) {        
        // A null command result ends the calculation with null, the same as a failure.
        val output = helmExecutionManager.executeServiceCommand(listOf("repo", "list", "-o", "table"), progressIndicator) ?: return null
        if (output.isExitCodeSet && output.exitCode != 0) {
          // Helm reports an empty repository list as an error, so this case maps to an empty list.
          // Callers can then tell "no repos added" apart from a failed command.
          if (output.stderr.contains("Error: no repositories to show")) {
            return emptyList()
          }
          log.warn("error executing \"helm repo list\": ${output.stderr}")
          return null
        }
        
        // Table output is split on tabs into name and URL columns. For example, the row
        // "stable\t<url>" becomes HubRepoDto("stable", "<url>") after trimming.
        val reader = CSVReader(StringReader(output.stdout), '\t')
        reader.readNext() // table headers => ignore
        reader.readAll().map {
          HubRepoDto(it.getOrNull(0)?.trim(), it.getOrNull(1)?.trim())
        }.filter {
          // Rows with a blank name or URL are dropped, and duplicates are removed.
          !it.url.isNullOrBlank() && !it.name.isNullOrBlank()
        }.distinct()
      }
    }
    catch (e: ExecutionException) {
      log.warn("Couldn't execute Helm command", e)
      null
    }
  }

  fun getAllCharts(): Collection<HubChartDto> {
    // Attempts a fresh download, and turns a missing or unparsable index into an empty collection.
    return getCharts(false) ?: emptyList()
  }

  fun getDownloadedOnlyCharts(): Collection<HubChartDto>? {
    // Reads only the locally cached copy and returns null when it is absent or unparsable.
    return getCharts(true)
  }

  fun getChartsFromRepo(chartName: String, repoUrl: String): Collection<RepoChartDto>? {
    return withDurationLogged("getChartsFromRepo($chartName, $repoUrl)", log) {
      // Null when the URL matches no added repository or its index file does not exist yet.
      val indexFilePath = getLocalCacheRepoIndex(repoUrl) ?: return null
      try {
        repoChartsCache.get(RepoChartsCacheKey(indexFilePath, chartName))
      }
      catch (e: Exception) {
        if (log.isDebugEnabled) {
          log.debug("Unable to parse chart index from helm repository $repoUrl", e)
        }
        null
      }
    }
  }

  fun getChartNamesFromRepo(repoUrl: String): Collection<String>? {
    return withDurationLogged("getChartNamesFromRepo($repoUrl)", log) {
      val indexFilePath = getLocalCacheRepoIndex(repoUrl) ?: return null
      try {
        repoChartNamesCache.get(indexFilePath)
      }
      catch (e: Exception) {
        if (log.isDebugEnabled) {
          log.debug("Unable to parse chart index from helm repository $repoUrl", e)
        }
        null
      }
    }
  }

  private fun getLocalCacheRepoIndex(repoUrl: String): Path? {
    // The repository's name, looked up from its URL, selects the cache file name.
    val repoName = findAddedRepoByUrl(repoUrl)?.name ?: return null
    return helmExecutionManager.repositoryCachePath
      ?.resolve("$repoName-index.yaml")
      ?.takeIf { Files.exists(it) }
  }

  @TestOnly
  fun setChartIndexSource(file: VirtualFile) {
    // Guards against redirecting the hub index outside unit-test mode.
    if (!ApplicationManager.getApplication().isUnitTestMode) throw OperationNotSupportedException()
    chartIndexUrl = file.url
  }

  @TestOnly
  fun setAddedRepos(repos: List<HubRepoDto>) {
    // Replaces the background-computed list so tests do not run Helm.
    addedReposValue.setNeverExpiringValue(repos)
  }

  /**
   * Gets avilable HELM charts from the HELM hub.
   *
   * @param skipDownload if true, does not attempt to download up-to-date version and returns locally cached content, possibly empty.
   */
  private fun getCharts(skipDownload: Boolean): List<HubChartDto>? {
    return withDurationLogged("getCharts", log) {
      // Throws if the configured URL cannot be parsed.
      val url = Urls.parse(chartIndexUrl, false)!!
      val file: VirtualFile = getDownloadedFile(url, skipDownload) ?: return null
      try {
        readHubCharts(file)
      }
      catch (e: Exception) {
        if (log.isDebugEnabled) {
          log.debug("Unable to parse chart index from hub.helm.sh", e)
        }
        null
      }
    }
  }

  private fun getDownloadedFile(url: Url?, skipDownload: Boolean = false): VirtualFile? {
    url ?: return null
    val manager = DownloadManager.getInstance()
    if (!skipDownload) {
      try {
        // Download failures are swallowed, so the method falls back to any previously downloaded
        // copy.
        manager.download(url, ProgressManager.getGlobalProgressIndicator(), false)
      }
      catch (ex: Exception) {
        if (log.isDebugEnabled) {
          // Formatting the URL is itself guarded, so logging can never replace the original
          // failure.
          val urlString: String = try {
            url.toString()
          }
          catch (ex2: Exception) {
            "<malformed>"
          }
          log.debug("Unable to get file from $urlString", ex)
        }
      }
    }
    // Null when the URL was never downloaded successfully.
    return manager.getLocalFileInfo(url)?.contentFile
  }

  internal class RepoChartsCacheKey(val contentFile: Path, val chartName: String) {
    override fun toString(): String {
      // Produces "path!chartName", which identifies the cache entry in text form.
      return "$contentFile!$chartName"
    }
  }

}
