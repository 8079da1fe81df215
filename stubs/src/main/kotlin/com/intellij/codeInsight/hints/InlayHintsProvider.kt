/* Stand-in for the IDE host: the inlay hints provider API (settings key, settings, configurable, collector and
   sink). Providers give a collector per file; InlayHintsEngine runs it over the file and the sink keeps the
   presentations with their offsets. */
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.JComponent
import javax.swing.JPanel

/** The id of a provider's settings. */
data class SettingsKey<T>(val id: String)

/** Settings of a provider that has none. */
class NoSettings {
  override fun equals(other: Any?): Boolean = other is NoSettings
  override fun hashCode(): Int = 0
}

/** Told when a provider's settings panel changes a setting. */
interface ChangeListener

/** A provider's settings panel. */
interface ImmediateConfigurable {
  fun createComponent(listener: ChangeListener): JComponent

  fun reset() {}
}

/** Walks the elements of a file and adds hints to the sink; returns false to stop the walk. */
interface InlayHintsCollector {
  fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

/** Receives the hints a collector makes. */
interface InlayHintsSink {
  fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean)
}

/** Provides the inlay hints of files in the languages it supports. */
interface InlayHintsProvider<T : Any> {
  val key: SettingsKey<T>

  val name: String

  val previewText: String?

  val isVisibleInSettings: Boolean
    get() = true

  val group: InlayGroup
    get() = InlayGroup.OTHER_GROUP

  fun createSettings(): T

  fun createConfigurable(settings: T): ImmediateConfigurable = object : ImmediateConfigurable {
    override fun createComponent(listener: ChangeListener): JComponent = JPanel()
  }

  fun isLanguageSupported(language: Language): Boolean = true

  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
}

/** Groups of providers in the settings. */
enum class InlayGroup {
  OTHER_GROUP
}

/** A hint a sink kept: where it stands and what it shows. */
data class CollectedInlay(
  val offset: Int,
  val inline: Boolean,
  val relatesToPrecedingText: Boolean,
  val placeAtTheEndOfLine: Boolean,
  val presentation: InlayPresentation,
) {
  override fun toString(): String = "${if (inline) "inline" else "block"} @$offset: $presentation"
}

/** A sink that keeps the hints in the order they come. */
class CollectingInlayHintsSink : InlayHintsSink {
  val inlays: MutableList<CollectedInlay> = mutableListOf()

  override fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean) {
    inlays += CollectedInlay(offset, true, relatesToPrecedingText, placeAtTheEndOfLine, presentation)
  }
}

/** Runs providers over a file the way the host's hints pass does: one collector per file, every element depth first. */
object InlayHintsEngine {
  /** The hints of [provider] for [file] shown in [editor], with the provider's default settings. */
  fun <T : Any> collect(provider: InlayHintsProvider<T>, file: PsiFile, editor: Editor): List<CollectedInlay> {
    if (!provider.isLanguageSupported(file.language)) return emptyList()
    val sink = CollectingInlayHintsSink()
    val collector = provider.getCollectorFor(file, editor, provider.createSettings(), sink) ?: return emptyList()
    walk(file, collector, editor, sink)
    return sink.inlays.sortedBy { it.offset }
  }

  private fun walk(element: PsiElement, collector: InlayHintsCollector, editor: Editor, sink: InlayHintsSink): Boolean {
    if (!collector.collect(element, editor, sink)) return false
    var child = element.firstChild
    while (child != null) {
      if (!walk(child, collector, editor, sink)) return false
      child = child.nextSibling
    }
    return true
  }
}
