/*
 * Mirrors log messages posted on the project message bus into a colored console, keeping only
 * those meant for this panel's own API model. The subscription is made in the constructor and
 * bound to the panel as its disposable, so it ends when the panel is disposed. Each handler drops
 * messages for other models and writes the rest in the matching print style.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesLogHandler
import com.intellij.kubernetes.util.printError
import com.intellij.kubernetes.util.printNormal
import com.intellij.kubernetes.util.printSystem
import com.intellij.openapi.Disposable

class KubernetesContextLogPanel(
  parentDisposable: Disposable,
  val apiModel: KubernetesApiModel)
  : KubernetesConsolePanel(parentDisposable, KubernetesColoredConsoleView(apiModel.project)) {

  init {
    apiModel.project.messageBus
      .connect(this)
      .subscribe(KubernetesLogHandler.TOPIC, object : KubernetesLogHandler {
        override fun printNormal(apiModel: KubernetesApiModel, message: String) {
          // The topic is project-wide, so every context panel hears every message, and this check
          // keeps out other contexts.
          if (this@KubernetesContextLogPanel.apiModel != apiModel) {
            return
          }
          printNormal(console, message)
        }

        override fun printError(apiModel: KubernetesApiModel, message: String) {
          if (this@KubernetesContextLogPanel.apiModel != apiModel) {
            return
          }
          printError(console, message)
        }

        override fun printSystem(apiModel: KubernetesApiModel, message: String) {
          if (this@KubernetesContextLogPanel.apiModel != apiModel) {
            return
          }
          printSystem(console, message)
        }
      })
  }
}
