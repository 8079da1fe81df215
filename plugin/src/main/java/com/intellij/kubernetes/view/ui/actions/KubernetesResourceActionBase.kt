/*
 * Provides a base for actions that apply to one selected Kubernetes resource of a given class. It
 * also provides helpers that pull the resource and its mapper from a selected service-view item
 * and that run write commands from coroutines. update shows the action only when the selected
 * item's resource is an instance of resourceClass, and enables it only when the API model is also
 * ready. Subclasses refine this in doUpdate. actionPerformed casts the same item's resource and
 * mapper and hands them to doPerform, relying on update having checked the type.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.ready
import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.KubernetesCustomResourceDefinitionServiceViewContributor
import com.intellij.kubernetes.view.KubernetesNamespacedKeyValueResourceServiceViewContributor
import com.intellij.kubernetes.view.KubernetesServiceViewDescriptor
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.ThrowableComputable
import io.kubernetes.client.common.KubernetesObject
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class KubernetesResourceActionBase<T : KubernetesObject>(
  private val resourceClass: KClass<T>
) : KubernetesModelBasedDumbAwareAction() {

  final override fun update(apiModel: KubernetesApiModel, event: AnActionEvent) {
    val presentation = event.presentation
    val resource = event.selectedItem
      ?.let { selectedItem -> selectedItem.resource }

    // isInstance returns false for null, so having no selection, or an item without a resource,
    // hides the action.
    val visible = resourceClass.isInstance(resource)

    presentation.isVisible = visible
    // A visible action stays disabled until the API model is ready.
    presentation.isEnabled = visible && apiModel.ready

    // doUpdate is reached only with a resource of type T, which is what makes the cast below hold.
    if (!visible) return

    @Suppress("UNCHECKED_CAST") // checked
    doUpdate(apiModel, event, resource as T)
  }

  protected open fun doUpdate(apiModel: KubernetesApiModel, event: AnActionEvent, resource: T) {
  }

  final override fun actionPerformed(apiModel: KubernetesApiModel, event: AnActionEvent) {
    // The non-null assertion depends on a selection being present; without one it throws here.
    val selectedItem = event.selectedItem!!
    @Suppress("UNCHECKED_CAST") // checked before
    val resource = selectedItem.resource as T
    // The mapper comes from the same item as the resource, and its type argument is taken to match
    // T.
    val mapper = selectedItem.mapper as KubernetesResourceMapper<T, *>

    doPerform(apiModel, event, resource, mapper)
  }

  protected abstract fun doPerform(
    apiModel: KubernetesApiModel,
    event: AnActionEvent,
    resource: T,
    mapper: KubernetesResourceMapper<T, *>
  )

}

/**
 * The action registered under this id must be a DefaultActionGroup, or the cast throws.
 */
fun createResourceActionsGroup() : DefaultActionGroup = ActionManager.getInstance().getAction("Kubernetes.ResourceActions") as DefaultActionGroup

/**
 * Branches are tried in order and the first match wins; any other item kind yields null.
 */
val CheckedDisposable.resource: KubernetesObject?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*, *> -> resource
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinition
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> content.getResource()
    is KubernetesServiceViewDescriptor<*, *> -> resource
    else -> null
  }

/**
 * Matches the resource branches one for one, so an item's resource and mapper always come from the
 * same kind of source.
 */
val CheckedDisposable.mapper: KubernetesResourceMapper<*, *>?
  get() = when (this) {
    is KubernetesNamespacedKeyValueResourceServiceViewContributor<*, *> -> mapper
    is KubernetesCustomResourceDefinitionServiceViewContributor -> customResourceDefinitionMapper
    is KubernetesCachedValueBasedServiceViewContributorBase<*, *, *> -> content.mapper
    is KubernetesServiceViewDescriptor<*, *> -> mapper
    else -> null
  }

// Runs the write command on the EDT and returns its result.
@Suppress("UnstableApiUsage")
suspend fun <T> WriteCommandAction.Builder.scheduleCompute(block: ThrowableComputable<T, Throwable>): T {
  // blockingContext wraps the blocking compute call inside the coroutine, and any throwable from
  // block propagates to the suspended caller.
  return withContext(Dispatchers.EDT) {
    blockingContext {
      compute(block)
    }
  }
}
