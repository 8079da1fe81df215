/*
 * Builds the structure view for a YAML file with KubernetesStructureViewElement as its root. Only
 * YAMLFile, YAMLDocument and YAMLKeyValue elements are marked suitable, so the view follows the
 * editor caret only to those elements.
 */
package com.intellij.kubernetes

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewModelBase
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.editor.Editor
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue

class KubernetesStructureViewBuilder(private val myPsiFile: YAMLFile) : TreeBasedStructureViewBuilder() {
  override fun createStructureViewModel(editor: Editor?): StructureViewModel {
    val base =  StructureViewModelBase(myPsiFile, editor, KubernetesStructureViewElement(myPsiFile))
    return base.withSuitableClasses(YAMLFile::class.java, YAMLDocument::class.java, YAMLKeyValue::class.java)
  }
}
