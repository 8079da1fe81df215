/*
 * Base class for a Services-view node that lists one kind of Kubernetes resource, turning the API
 * model's resource list into cached service entries. The entries are computed in a suspendable
 * background computation and are recomputed only through refresh(). The `initial` flag holds back
 * list-change refreshes until the first computation has started, whether that was the first
 * compute call or first access of the content. Each refresh clears the stored error, shows the
 * refreshing marker, drops the cache and relaunches the computation; its completion redraws the
 * node without the marker. Subclasses supply the services, content, event types and navigation.
 */
package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.kubernetes.KubernetesIcons
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.util.RecomputableValue
import com.intellij.kubernetes.util.SuspendableRecomputableDisposableValue
import com.intellij.kubernetes.util.getMessageOrClass
import com.intellij.kubernetes.util.whenNotDisposed
import com.intellij.kubernetes.view.inEditor.showContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentInEditor
import com.intellij.kubernetes.view.inEditor.showServiceViewContentPreviewInEditor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.kubernetes.view.ui.actions.createNodeCommonActions
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.awt.event.MouseEvent
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.Icon
import javax.swing.JComponent

abstract class KubernetesCachedValueBasedServiceViewContributorBase<T : KubernetesObject, L : KubernetesListObject, S>(
  apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  internal val mapper: KubernetesResourceMapper<T, L>
)
  : KubernetesServiceViewContributorBase<S>(apiModel, parentDisposable),
    KubernetesNavigatableServiceViewContributor<S> {

  open val descriptorIcon: Icon? = null
  open val descriptorFailedIcon: Icon? = KubernetesIcons.Failed

  /**
   * Resource list for the mapper's entity. Its coroutine name labels the computation, and its
   * changes trigger refreshes.
   */
  private val list = apiModel.getResource(mapper.entity).list

  // services are cached and only recomputed on refresh
  protected val services: SuspendableRecomputableDisposableValue<List<S>> = SuspendableRecomputableDisposableValue(
    parentDisposable = this,
    coroutineName = "${list.coroutineName} for contributor",
    getDefaultValue = { emptyList<S>() },
    onComputationFinished = { _, _ -> refreshView(false) },
    compute = { disposable ->
      if (initial.compareAndSet(true, false)) {
        // A first computation that was not started through refresh() shows the refreshing marker
        // here; later runs get it from refresh().
        refreshView(true)
      }
      try {
        // An invalid API model gives an empty list without reading the resource list.
        if (!apiModel.isValid) {
          emptyList()
        }
        else {
          mapper.getItems(list).map { item ->
            createService(item, disposable)
          }
        }
      }
      catch (e: CancellationException) {
        // Cancellation is rethrown, so an interrupted run is neither stored as the error nor
        // reported.
        throw e
      }
      catch (t: Throwable) {
        // The stored error switches the node to the failed icon, with its message as tooltip,
        // until the next refresh clears it.
        throwable = t
        KubernetesNotificationManager.getInstance(project).reportRequestError(t)
        emptyList()
      }
    }
  )

  // true until the first computation of the services has been triggered
  private val initial = AtomicBoolean(true)

  init {
    // Changes arriving before the first computation are ignored, because that computation reads
    // the current list anyway.
    list.subscribe(this, {
      if (initial.get().not()) {
        refresh()
      }
    })
  }

  protected val project get() = apiModel.project

  @Volatile
  private var throwable: Throwable? = null

  @Volatile
  private var refreshing: Boolean = false

  /**
   * Called once per mapped item on every recompute, with the computation's disposable.
   */
  protected abstract fun createService(resource: T, disposable: Disposable): S

  protected abstract fun createContent(disposable: Disposable, onCachedValueFirstAccess: () -> Unit): JComponent

  // created lazily, on first request
  private val content: JComponent by lazy {
    // Runs when the content first reads the cached value, and starts the first refresh unless a
    // computation already cleared `initial`.
    createContent(this) {
      if (initial.compareAndSet(true, false)) {
        refresh()
      }
    }
  }

  /**
   * Null once disposed, so the content is not created after disposal.
   */
  internal val contentComponent: JComponent? get() = whenNotDisposed { content }

  protected open fun createCustomActions(): DefaultActionGroup = DefaultActionGroup()

  protected open fun handleDoubleClick(event: MouseEvent): Boolean {
    return false
  }

  /**
   * The error is cleared before refreshView so the redrawn presentation drops the failed icon. The
   * old list is cleared before the computation is relaunched.
   */
  private fun refresh() {
    throwable = null
    refreshView(true)
    services.clear()
    services.getComputedValueAndLaunchComputation(this)
  }

  private fun refreshView(inProgress: Boolean) {
    refreshing = inProgress
    // Dropping the cached presentation makes the next getPresentation rebuild it from the current
    // `refreshing` and `throwable`.
    descriptor.presentationValue.clear()
    fireKubernetesServiceChanged(project, getRefreshViewEventType(inProgress), this)
  }

  protected abstract fun getRefreshViewEventType(inProgress: Boolean): ServiceEventListener.EventType

  override fun getViewDescriptor(project: Project): ServiceViewDescriptor {
    return descriptor
  }

  private val descriptor = Descriptor()

  private inner class Descriptor : ServiceViewDescriptor {

    val presentationValue = RecomputableValue<ItemPresentation>(
      compute = {
        PresentationData().apply {
          addText(mapper.entity.displayableKind, SimpleTextAttributes.REGULAR_ATTRIBUTES)
          // While refreshing, the node reads as the kind name followed by the grayed bracketed
          // refreshing text.
          if (refreshing) addText(" [${KubernetesBundle.message("KubernetesCachedValueBasedServiceViewContributorBase.refreshing.text")}]", SimpleTextAttributes.GRAYED_ATTRIBUTES)
          setIcon(if (throwable == null) descriptorIcon else descriptorFailedIcon)
          setTooltip(throwable?.getMessageOrClass())
        }
      })

    override fun getPresentation(): ItemPresentation = presentationValue.getValue()

    override fun getId(): String = mapper.entity.kind

    // Null when content is set to open in an editor, so the Services view shows no inline content.
    override fun getContentComponent(): JComponent? =
      this@KubernetesCachedValueBasedServiceViewContributorBase.contentComponent.takeIf { !showServiceViewContentInEditor }

    private val toolbarActions by lazy {
      DefaultActionGroup(
        createCustomActions(),
        Separator.create(),
        createNodeCommonActions()
      )
    }

    override fun getToolbarActions(): ActionGroup? {
      return whenNotDisposed { toolbarActions }
    }

    override fun handleDoubleClick(event: MouseEvent): Boolean {
      // In editor mode the double click is always consumed, even when the content is null and
      // nothing opens.
      return if (showServiceViewContentInEditor) {
        contentComponent?.let { content ->
          showContentInEditor(project, content, this, presentation, id, this@KubernetesCachedValueBasedServiceViewContributorBase)
        }
        true
      }
      else {
        this@KubernetesCachedValueBasedServiceViewContributorBase.handleDoubleClick(event)
      }
    }

    /** If plugin option is set, opens a component in an editor preview when the Services' node got selected. */
    override fun onNodeSelected(selectedServices: List<Any>?) {
      // Without the preview option, selection does nothing.
      if (showServiceViewContentPreviewInEditor.not()) return
      contentComponent?.let { content ->
        showContentInEditor(project, content, this, presentation, id, this@KubernetesCachedValueBasedServiceViewContributorBase, isPreview = true)
      }
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Equality needs the same runtime class and an equal apiModel; the mapper is not compared,
    // which matches hashCode.
    if (this.javaClass != other?.javaClass) return false

    other as KubernetesCachedValueBasedServiceViewContributorBase<*, *, *>
    if (apiModel == other.apiModel) return true

    return false
  }

  override fun hashCode(): Int {
    return Objects.hash(this.javaClass, apiModel)
  }

  override suspend fun navigate(navigationData: KubernetesResourceNavigationData): Boolean? {
    // Returns false for data the mapper rejects; only performNavigate can return null.
    return if (mapper.isAccepted(navigationData)) performNavigate(navigationData) else false
  }

  protected abstract suspend fun performNavigate(navigationData: KubernetesResourceNavigationData): Boolean?

}
