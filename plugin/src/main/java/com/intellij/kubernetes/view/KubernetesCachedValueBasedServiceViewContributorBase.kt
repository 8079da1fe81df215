/*
 * Builds a service-view node for one Kubernetes resource kind by turning the model's resource list
 * into sorted service objects, which are cached in a recomputable list. Three coroutines start at
 * construction and follow the resource list's flows. One restarts watching when updates were
 * disabled; the other two call refresh on every list value after the first and on every clear.
 * Refresh drops the cached services and, while the model is connected, computes them again. That
 * computation marks the view as refreshing, records any failure in throwable and resets the flag
 * in finally, firing a service-change event at both points.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.icons.AllIcons
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.util.StateFlowValue
import com.intellij.kubernetes.util.SuspendableRecomputableValue
import com.intellij.kubernetes.util.getCoroutineName
import com.intellij.kubernetes.util.logOrWarnWithDebug
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.ui.KubernetesCachedValueBasedPanelBase
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.LayeredIcon
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.awt.event.MouseEvent
import java.util.Objects
import java.util.concurrent.CancellationException
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Package-wide logger; the exception handler in this package writes to it as well.
 */
internal val LOG: Logger = logger<KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>>()


/** Returns a comparator where items owned by StatefulSets are ordered by their base name and ordinal index, others are just compared by their names. */
internal fun <T : KubernetesObject> kubernetesNameIdComparator(): Comparator<T> =
  object : Comparator<T> {
    // Example for two pods owned by a StatefulSet, web-2 and web-10: the base names are both web,
    // so the ids 2 and 10 decide and web-2 comes first, whereas plain string order would put
    // web-10 first. A suffix that is not a number counts as id 0.
    override fun compare(item1: T, item2: T): Int {
      // Only the first owner reference is looked at; items without owner references fall through
      // to the plain name comparison.
      val kind1 = item1.metadata.ownerReferences?.firstOrNull()?.kind
      val kind2 = item2.metadata.ownerReferences?.firstOrNull()?.kind
      if (kind1 == "StatefulSet" && kind2 == "StatefulSet") {
        val name1 = item1.metadata?.name?.substringBeforeLast('-')
        val id1 = item1.metadata?.name?.substringAfterLast('-')?.toIntOrNull() ?: 0
        val name2 = item2.metadata?.name?.substringBeforeLast('-')
        val id2 = item2.metadata?.name?.substringAfterLast('-')?.toIntOrNull() ?: 0

        if (name1 != null && name2 != null) {
          val nameComparison = name1.compareTo(name2)
          return if (nameComparison != 0) nameComparison else id1.compareTo(id2)
        }
      }
      // Fallback when either item is not owned by a StatefulSet: compares names as strings, and a
      // null name takes part as the text "null".
      return item1.metadata?.name.toString().compareTo(item2.metadata?.name.toString())
    }
  }

abstract class KubernetesCachedValueBasedServiceViewContributorBase<T : KubernetesObject, L : KubernetesListObject, S : Any>(
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  internal val mapper: KubernetesResourceMapper<T, L>
) : KubernetesServiceViewContributorBase<S>(apiModel, parentCoroutineScope, mapper), KubernetesNavigatableServiceViewContributor<S> {

  open fun getDescriptorIcon(): Icon? = null

  /**
   * Lazy, so the open getDescriptorIcon is called on first use and not during superclass
   * construction. Without a descriptor icon, the generic failed icon is used instead of an icon
   * with an error mark layered on top.
   */
  private val failedIcon: Icon by lazy { getDescriptorIcon()?.let { icon -> LayeredIcon.layeredIcon { arrayOf(icon, AllIcons.Nodes.ErrorMark) } } ?: KubernetesIcons.Failed }

  protected val services: SuspendableRecomputableValue<List<S>> = SuspendableRecomputableValue(coroutineName = "${resourceListValue.getCoroutineName()} for contributor") {
    try {
      // Clears the previous error first, so an earlier failure does not outlive a later
      // computation that succeeds.
      throwable = null
      refreshView(inProgress = true)
      // An invalid model yields an empty list without reading the resource list at all.
      if (apiModel.isValid()) {
        resourceListValue.getValue()
          .sortedWith(kubernetesNameIdComparator())
          .map(::createService)
          .onEach { service ->
            if (service is Disposable) {
              // Services that are Disposable are tied to this contributor and are disposed
              // together with it.
              Disposer.register(this@KubernetesCachedValueBasedServiceViewContributorBase, service)
            }
          }
      }
      else {
        emptyList()
      }
    }
    catch (e: CancellationException) {
      // A cancelled computation is logged at info level and gives an empty list without setting
      // throwable.
      LOG.info("Refresh was cancelled")
      emptyList()
    }
    catch (t: Throwable) {
      // Any other failure stays in throwable until the next computation clears it, and the list
      // comes back empty.
      throwable = t
      LOG.logOrWarnWithDebug(t)
      emptyList()
    }
    finally {
      refreshView(inProgress = false)
    }
  }

  /**
   * Built during construction with this; its init launches ResourceWatcher on the model's scope
   * right away.
   */
  internal val descriptor = KubernetesCachedValueBasedServiceViewContributorBaseDescriptor(apiModel = apiModel, contributor = this)

  /**
   * The panel is created on first access, from the descriptor or from the exception handler.
   */
  internal val content by lazy { createContent(this) }

  /**
   * Volatile because the services computation writes it on a coroutine while other threads may
   * read it.
   */
  @Volatile
  internal var throwable: Throwable? = null

  @Volatile
  internal var refreshing = false

  init {
    val handler = KubernetesCachedValueBasedServiceViewContributorBaseExceptionHandler(contributor = this)
    // UNDISPATCHED makes each collector run in the calling thread up to its first suspension, so
    // the subscriptions exist before the constructor returns.
    coroutineScope.launch(handler, CoroutineStart.UNDISPATCHED) {
      // restore watch or poll when disabled before
      resourceListValue.values.collectLatest {
        if (!KubernetesLifetimeManager.disableWatch && resourceListValue.updateIsDisabled) {
          resourceListValue.scheduleStartWatching()
        }
      }
    }
    coroutineScope.launch(handler, CoroutineStart.UNDISPATCHED) {
      // a new value from watch or poll arrived
      resourceListValue.values.drop(1).collectLatest {
        refresh()
      }
    }
    coroutineScope.launch(handler, CoroutineStart.UNDISPATCHED) {
      resourceListValue.clears.collectLatest {
        refresh()
      }
    }
  }

  internal val project: Project get() = apiModel.project

  @Suppress("UNCHECKED_CAST")
  internal val resourceListValue: StateFlowValue<T, L> get() = apiModel.getResource(mapper.entity as KubernetesEntity<KubernetesObject, KubernetesListObject>) as StateFlowValue<T, L>

  open fun getDescriptorFailedIcon(): Icon? = failedIcon

  val isWatching get() = resourceListValue.isWatching()

  val isEnabled get() = !resourceListValue.updateIsDisabled

  protected abstract fun createService(resource: T): S

  protected abstract fun createContent(contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, S>): KubernetesCachedValueBasedPanelBase<T, L>

  internal open fun createCustomActions(): DefaultActionGroup = DefaultActionGroup()

  internal open fun handleDoubleClick(event: MouseEvent) = false

  internal suspend fun refresh() {
    services.clear()
    if (apiModel.isConnected()) {
      services.getValue()
    }
  }

  /**
   * Clearing presentationValue makes the descriptor compute its label and icon anew on the next
   * getPresentation, reflecting refreshing and throwable.
   */
  private fun refreshView(inProgress: Boolean) {
    refreshing = inProgress
    descriptor.presentationValue.clear()
    fireKubernetesServiceChanged(project, getRefreshViewEventType(inProgress), this)
  }

  protected abstract fun getRefreshViewEventType(inProgress: Boolean): ServiceEventListener.EventType

  override fun getViewDescriptor(project: Project) = descriptor as ServiceViewDescriptor

  /**
   * Two contributors are equal when they have the same concrete class and the same apiModel;
   * hashCode hashes the same two values, which keeps the pair consistent.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>

    if (apiModel != other.apiModel) return false

    return true
  }

  override fun hashCode() = Objects.hash(javaClass, apiModel)

  @Throws(CancellationException::class)
  override suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean =
    if (!mapper.isAccepted(navigationData)) false
    else performNavigate(navigationData)

  @Throws(CancellationException::class)
  protected abstract suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean
}
