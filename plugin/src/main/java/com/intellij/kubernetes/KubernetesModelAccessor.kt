/*
 * Holds the project's current Kubernetes model context in an atomic holder and builds it lazily.
 * The first read installs an empty placeholder, asks the spec manager to prepare specs, and swaps
 * in a real model once they arrive. Cluster context changes, finished API refreshes and later CRD
 * changes feed a debounced invalidation flow that resets the context. Each reset then emits to a
 * second debounced flow that restarts code analysis and refreshes editor notifications on the EDT.
 * Readers of the model, schema and outdated state all go through getModelContext, which rebuilds
 * whenever the held context is missing or not valid.
 */
package com.intellij.kubernetes

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.kubernetes.config.readEffectiveCrdSpecPathsOrUrls
import com.intellij.kubernetes.model.EmbeddedSpecInfo
import com.intellij.kubernetes.model.ExternalSpecInfo
import com.intellij.kubernetes.model.JsonSchemaManager
import com.intellij.kubernetes.model.KubernetesModel
import com.intellij.kubernetes.model.KubernetesModelSettings
import com.intellij.kubernetes.util.KubernetesCheckedDisposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotifications
import com.intellij.util.childScope
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider

/**
 * Provides access to [KubernetesModel]
 *
 * There is one [KubernetesModel] associated with a [Project].
 *
 * The Kubernetes model will be recreated when the cluster API changes (e.g. the context is changed).
 *
 * The current model is released by calling [reset] or by disposing the project.
 */
@Service(Service.Level.PROJECT)
class KubernetesModelAccessor(private val project: Project, coroutineScope: CoroutineScope) : KubernetesCheckedDisposable() {

  val specManager = KubernetesSpecManager(project, coroutineScope.childScope())
  private val modelContextHolder = AtomicReference<KubernetesModelContext?>()
  /**
   * With replay of one and DROP_OLDEST, tryEmit always succeeds and a burst of requests collapses
   * into the latest one, so the check in requestInvalidation holds.
   */
  private val _invalidationRequests = MutableSharedFlow<Unit>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  @field:VisibleForTesting
  val invalidationRequests = _invalidationRequests.asSharedFlow()
  /**
   * Same buffering as the invalidation flow, which the check on tryEmit in reset depends on.
   */
  private val updateUIRequests = MutableSharedFlow<Unit>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  init {
    // The connection is bound to this disposable, so every subscription made through it ends when
    // the service is disposed.
    val messageBusConnection = project.messageBus.connect(this)
    messageBusConnection.subscribe(VirtualFileManager.VFS_CHANGES, BulkVirtualFileListenerAdapter(specManager.listener))
    PsiManager.getInstance(project).addPsiTreeChangeListener(specManager.listener, this)
    // API model changes only restart highlighting; they do not rebuild the model.
    messageBusConnection.subscribe(KubernetesApiModel.SomethingChangedListener.TOPIC, KubernetesApiModel.SomethingChangedListener { restartAnalysis() })
    messageBusConnection.subscribe(KubernetesProjectSettings.TOPIC, object : KubernetesProjectSettings.Listener {

      override fun onContextNameChanged(oldValue: String?, newValue: String?) = clusterApiChanged()
    })
    // UNDISPATCHED runs each body in place until it first suspends, so the collectors begin inside
    // init.
    coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
      launch(Dispatchers.EDT, start = CoroutineStart.UNDISPATCHED) {
        val registryManager = RegistryManager.getInstanceAsync()
        // Requests arriving within the registry delay merge into one reset(true), which
        // invalidates the old context so the next read rebuilds it.
        invalidationRequests
          .debounce(registryManager.intValue("kubernetes.model.reset.on.cluster.change.delay").toLong())
          .collectLatest { reset(true) }
      }
      launch(Dispatchers.EDT, start = CoroutineStart.UNDISPATCHED) {
        // The 500 ms debounce merges UI refreshes from several quick resets into one analysis
        // restart and notification update.
        updateUIRequests
          .debounce(500)
          .collectLatest {
            restartAnalysis()
            updateAllNotifications()
          }
      }
      val apiProvider = KubernetesApiProvider.getInstanceAsync(project)
      launch(start = CoroutineStart.UNDISPATCHED) {
        apiProvider.isRefreshingFlow.collect {
          // Only the end of a refresh (false) counts as a possible API change.
          if (!it) {
            clusterApiChanged()
          }
        }
      }
      launch(start = CoroutineStart.UNDISPATCHED) {
        apiProvider.apiModelAdded.collect {
          // drop(1) skips the first value the CRD flow delivers, so only later CRD changes
          // trigger; the collection runs in the API model's own scope.
          it.getResource(KubernetesEntity.CustomResourceDefinition)
            .values.drop(1).onEach { clusterApiChanged() }.launchIn(it.coroutineScope)
        }
      }
      // Called after all collectors above have started.
      apiProvider.initIfNecessary()
    }
  }

  val model: KubernetesModel
    get() = getModelContext().model

  val jsonSchemaManager: JsonSchemaManager
    get() = getModelContext().jsonSchemaManager

  /**
   * Files that isKubernetesYaml rejects get null without building a model.
   */
  fun getMetaTypeProvider(file: PsiFile?): YamlMetaTypeProvider? =
    if (isKubernetesYaml(file)) getModelContext().model.metaTypeProvider else null

  fun isOutdated(): Boolean {
    return getModelContext().isOutdated()
  }

  /**
   * Only a flag changes; notifications are refreshed at once so editors reflect it.
   */
  fun markOutdated() {
    getModelContext().markOutdated()
    updateAllNotifications()
  }

  fun clearOutdated() {
    getModelContext().clearOutdated()
    updateAllNotifications()
  }

  /**
   * Releases the current model without invalidating it.
   */
  fun reset() {
    reset(false)
  }

  /**
   * Requests a debounced invalidation of the model.
   */
  fun requestInvalidation() {
    check(_invalidationRequests.tryEmit(Unit))
  }

  fun resetAndForceDownload() {
    DownloadManager.getInstance().markOutdated()
    reset(true)
  }

  @Suppress("DuplicatedCode")
  private fun reset(
    invalidateModel: Boolean,
    expectedModel: KubernetesModel? = null,
    readySpecs: KubernetesSpecManager.SpecResults? = null,
    updateUI: Boolean = true,
  ) {
    var newContext: KubernetesModelContext?
    synchronized(modelContextHolder) {
      // A late spec result is dropped when the context it was meant to replace is gone. For
      // example, getModelContext installs Empty and passes Empty.model; if an invalidation cleared
      // the holder meanwhile, the specs are ignored.
      if (expectedModel != null && expectedModel !== modelContextHolder.get()?.model) {
        return
      }
      // Without readySpecs newContext is null, so the holder is cleared and the next read rebuilds
      // lazily.
      newContext =
        readySpecs?.let {
          val projectSettings = KubernetesProjectSettings.getInstance(project)
          val settings = KubernetesModelSettings(
            projectSettings.effectiveApiVersion,
            EmbeddedSpecInfo.getListOfCommonSpecs(projectSettings.effectiveKustomizeVersion),
            listOfNotNull(it.mainSpec) + it.auxSpecs + KubernetesCRDSpecProvider.EP_NAME.extensionList.asSequence().flatMap { it.getCRDSpecs(project).asSequence() }
              .filter { it.isValid && !it.isDirectory }.map { ExternalSpecInfo(it, null) }.toList()
          )

          service<KubernetesModelProvider>().useModel(project, settings)
        }
      resetContext(invalidateModel, newContext)
    }
    // Unit test mode never emits UI refresh requests.
    if (updateUI && !ApplicationManager.getApplication().isUnitTestMode) {
      // the UI is only refreshed if the context created above is still the current one
      if (expectedModel != null && newContext?.model !== modelContextHolder.get()?.model) {
        return
      }
      check(updateUIRequests.tryEmit(Unit))
    }
  }

  private fun resetContext(andInvalidate: Boolean, newContext: KubernetesModelContext? = null) {
    // getAndSet hands the old context to exactly one caller, which invalidates or releases it.
    modelContextHolder.getAndSet(newContext)?.let {
      if (andInvalidate) it.invalidate() else it.release()
    }
  }

  @Suppress("DuplicatedCode")
  private fun updateAllNotifications() {
    EditorNotifications.getInstance(project).updateAllNotifications()
  }

  private fun restartAnalysis() {
    DaemonCodeAnalyzer.getInstance(project).restart()
  }

  /**
   * Disposal releases the context without invalidating it.
   */
  override fun doDispose() {
    resetContext(false)
  }

  @TestOnly
  fun forceModelContextLoading(): Job = Job().also {
    getModelContext {
      it.complete()
    }
  }

  private fun getModelContext(onSpecsReady: () -> Unit = {}): KubernetesModelContext {
    synchronized(modelContextHolder) {
      // A valid held context is returned directly and counts as having ready specs.
      modelContextHolder.get()?.takeIf { it.isValid() }?.let {
        onSpecsReady()
        return it
      }
      // The Empty placeholder releases any stale context and gives the later reset an expected
      // model to match.
      resetContext(false, KubernetesModelContext.Empty)
    }
    // If prepareSpecs succeeds synchronously, onSuccess runs while this flag is still true, so
    // reset skips the UI refresh for a caller that is only reading. Only an asynchronous
    // completion refreshes the UI.
    val insideThisCall = AtomicBoolean(true)
    specManager.prepareSpecs(
      KubernetesProjectSettings.getInstance(project).state.getSpecFromCluster, readEffectiveCrdSpecPathsOrUrls(project)
    ).onSuccess {
      reset(true, KubernetesModelContext.Empty.model, it, !insideThisCall.get())
      onSpecsReady()
    }
    insideThisCall.set(false)
    // Returns whatever is held now: the built context if specs were ready synchronously, otherwise
    // the placeholder.
    return getModelContext()
  }

  private fun clusterApiChanged() {
    // Invalidation is requested only when specs come from the cluster and the API provider holds
    // no throwable.
    if (KubernetesProjectSettings.getInstance(project).state.getSpecFromCluster && KubernetesApiProvider.getInstance(project).throwable == null) {
      requestInvalidation()
    }
  }

  companion object {

    fun getInstance(project: Project): KubernetesModelAccessor {
      return project.service<KubernetesModelAccessor>()
    }

    fun invalidateAllModels() {
      // Nothing happens if the provider service was never created. Otherwise all its models are
      // invalidated, then each open project's context is released without invalidation.
      ApplicationManager.getApplication()?.getServiceIfCreated(KubernetesModelProvider::class.java)?.let {
        it.invalidateAll()
        ProjectManager.getInstanceIfCreated()?.openProjects?.forEach { project ->
          project.getServiceIfCreated(KubernetesModelAccessor::class.java)?.reset()
        }
      }
    }
  }
}
