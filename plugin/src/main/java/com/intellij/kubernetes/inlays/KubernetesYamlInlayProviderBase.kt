/*
 * Shared base for YAML inlay providers that use no settings. getCollectorFor accepts only plain
 * Kubernetes files. Outside monolith mode it also requires a registry flag, and only then does it
 * delegate to the subclass's getYamlCollector. Subclasses supply the ID and display name, and
 * reach the project's KubernetesInlayHintsService through the helpers.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.ChangeListener
import com.intellij.codeInsight.hints.ImmediateConfigurable
import com.intellij.codeInsight.hints.InlayHintsCollector
import com.intellij.codeInsight.hints.InlayHintsProvider
import com.intellij.codeInsight.hints.InlayHintsSink
import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey
import com.intellij.kubernetes.isPlainKubernetesFile
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.ide.productMode.IdeProductMode
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.yaml.YAMLLanguage
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

abstract class KubernetesYamlInlayProviderBase : InlayHintsProvider<NoSettings> {
  protected abstract val providerId: String
  protected abstract val providerDisplayName: String

  /**
   * Built on first access rather than during construction, because providerId comes from a
   * subclass, and a subclass property with a backing field is not yet set while the base
   * constructor runs.
   */
  private val keyLazy = lazy { SettingsKey<NoSettings>(providerId) }
  final override val key: SettingsKey<NoSettings>
    get() = keyLazy.value

  override val isVisibleInSettings: Boolean = true

  final override fun createSettings(): NoSettings = NoSettings()

  final override val name: String
    get() = providerDisplayName

  override val previewText: String
    get() = ""

  override fun isLanguageSupported(language: Language): Boolean {
    return language is YAMLLanguage
  }

  /**
   * Final, so every subclass passes the same file and product-mode checks before its
   * getYamlCollector runs; a null result means no hints for this file.
   */
  final override fun getCollectorFor(
    file: PsiFile,
    editor: Editor,
    settings: NoSettings,
    sink: InlayHintsSink
  ): InlayHintsCollector? {
    if (!isPlainKubernetesFile(file)) return null
    // Outside the monolith, inlays are shown only when the registry flag enables them.
    if (!IdeProductMode.isMonolith() && !Registry.`is`("kubernetes.inlays.in.split.enabled")) {
      return null
    }
    return getYamlCollector(file, editor, sink)
  }

  protected abstract fun getYamlCollector(
    file: PsiFile,
    editor: Editor,
    sink: InlayHintsSink
  ): InlayHintsCollector?

  override fun createConfigurable(settings: NoSettings): ImmediateConfigurable {
    return object : ImmediateConfigurable {
      override fun createComponent(listener: ChangeListener): JComponent {
        val component = JPanel(BorderLayout())
        component.add(JLabel("This provider shows Kubernetes-related hints inside YAML files."), BorderLayout.CENTER)
        return component
      }
    }
  }

  /**
   * Fetches the project service only for the side effect of creating it; the result is discarded.
   */
  protected fun ensureListenersStarted(project: Project) {
    project.getService(KubernetesInlayHintsService::class.java)
  }

  protected fun coroutineScope(project: Project): CoroutineScope {
    // The !! throws if getService returns null for this project.
    return project.getService(KubernetesInlayHintsService::class.java)!!.coroutineScope
  }
}
