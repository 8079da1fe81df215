/*
 * Supplies the Kubernetes context for the current UI selection by asking each selected item that
 * is a UiDataProvider for its own context. A context is produced only when every item that yields
 * one yields the same one.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.config.Context
import com.intellij.openapi.actionSystem.CustomizedDataContext
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataMap
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.actionSystem.UiDataRule

class KubernetesSelectionContextDataRule : UiDataRule {

  override fun uiDataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
    // Computed lazily, only when the context key is requested.
    sink.lazyValue(KUBERNETES_CONTEXT) { dataMap ->
      selectedContext(dataMap)
    }
  }

  private fun selectedContext(dataMap: DataMap): Context? {
    return dataMap[PlatformCoreDataKeys.SELECTED_ITEMS]
      ?.asSequence()
      ?.mapNotNull { it as? UiDataProvider }
      ?.mapNotNull { provider ->
        CustomizedDataContext.withSnapshot(DataContext.EMPTY_CONTEXT) { selectedItemSink ->
          selectedItemSink.uiDataSnapshot(provider)
        }.getData(KUBERNETES_CONTEXT)
      }
      ?.distinct()
      ?.take(2)
      ?.toList()
      ?.singleOrNull()
  }
}
