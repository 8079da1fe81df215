/* Stand-in for the IDE host: helpers of the inlay hints: the standard popup actions of a provider and the
   text metrics of an editor. */
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayTextMetricsStorage
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor

object InlayHintsUtils {
  /** The actions of a hint's context menu: one that turns the provider's hints off. */
  @JvmStatic
  fun getDefaultInlayHintsProviderPopupActions(providerKey: SettingsKey<*>, providerName: () -> String): List<AnAction> =
    listOf(object : AnAction("Disable '${providerName()}' hints") {
      override fun actionPerformed(e: AnActionEvent) {
        InlayHintsSettings.instance().changeHintTypeStatus(providerKey, false)
      }
    })

  @JvmStatic
  fun getTextMetricStorage(editor: Editor): InlayTextMetricsStorage = InlayTextMetricsStorage(editor)
}

/** Which providers' hints are shown. */
class InlayHintsSettings {
  private val disabled = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()

  fun changeHintTypeStatus(key: SettingsKey<*>, enable: Boolean) {
    if (enable) disabled.remove(key.id) else disabled.add(key.id)
  }

  companion object {
    private val INSTANCE = InlayHintsSettings()

    @JvmStatic
    fun instance(): InlayHintsSettings = INSTANCE
  }
}
