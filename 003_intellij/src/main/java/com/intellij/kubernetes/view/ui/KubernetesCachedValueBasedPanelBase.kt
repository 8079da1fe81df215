/*
 * Shows a Kubernetes resource list in a Swing panel. Each change published by the API model's list
 * starts a coroutine that maps the items off the EDT. It then switches to the EDT and either shows
 * the table panel with the new rows or replaces it with an error label. The table panel is created
 * lazily, on first use.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.util.ObservableCachedValue
import com.intellij.kubernetes.util.getMessageOrClass
import com.intellij.kubernetes.util.kubernetesLaunch
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.kubernetes.view.notification.KubernetesNotificationManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.util.concurrency.annotations.RequiresEdt
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.awt.BorderLayout
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class KubernetesCachedValueBasedPanelBase<T : KubernetesObject, L : KubernetesListObject> (
  protected val apiModel: KubernetesApiModel,
  parentDisposable: Disposable,
  internal val mapper: KubernetesResourceMapper<T, L>,
  onCachedValueFirstAccess: () -> Unit
) : KubernetesBorderLayoutPanel(parentDisposable) {

  protected abstract fun createTablePanel(): KubernetesCachedValueBasedTablePanelBase<T>
  private val tablePanel by lazy { createTablePanel() }
  /**
   * Tracks whether tablePanel is attached as a child, so a successful refresh adds it only once
   * after construction or after an error.
   */
  private var tablePanelShown = false

  internal val resource: T?
    get() = tablePanel.resource

  private val list = apiModel.getResource(mapper.entity).list

  init {
    setupContextSensitiveHelp(this)
    // Each change published by the list re-runs refresh.
    list.subscribe(this) { refresh() }
    onCachedValueFirstAccess()
    // Initial load, so the panel has content without waiting for a change notification.
    refresh()
  }

  private fun refresh() {
    kubernetesLaunch("${list.coroutineName} for contributor content") {
      val (data, throwable) =
        if (!apiModel.isValid) {
          // An invalid model gives neither data nor error, so the EDT step clears the panel and
          // shows no message.
          null to null
        }
        else {
          try {
            mapper.getItems(list) to null
          }
          catch (ce: CancellationException) {
            // Rethrown so that coroutine cancellation is not reported as a request error.
            throw ce
          }
          catch (t: Throwable) {
            KubernetesNotificationManager.getInstance(apiModel.project).reportRequestError(t)
            null to t
          }
        }
      // Swing children are changed only on the EDT, as the @RequiresEdt methods below require.
      withContext(Dispatchers.EDT) {
        if (data != null) {
          updateUI(data)
        }
        else {
          updateUI(throwable)
        }
      }
    }
  }

  @RequiresEdt
  private fun updateUI(newData: List<T>) {
    tablePanel.refresh(newData)
    // Only the first success after construction or an error replaces the children; later successes
    // just refresh the rows.
    if (!tablePanelShown) {
      tablePanelShown = true
      removeAll()
      add(tablePanel, BorderLayout.CENTER)
    }
  }

  @RequiresEdt
  private fun updateUI(throwable: Throwable?) {
    tablePanel.refresh(emptyList())
    // Resetting the flag makes the next successful refresh add the table back; a null throwable
    // leaves the panel empty.
    tablePanelShown = false
    removeAll()
    throwable?.let {
      add(createCopyableLabel(getMessageOrClass(it)), BorderLayout.CENTER)
    }
  }
}
