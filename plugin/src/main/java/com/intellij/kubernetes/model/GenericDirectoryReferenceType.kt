/*
 * Narrows the generic file reference type so that YAML scalar references resolve only to
 * directories.
 */
package com.intellij.kubernetes.model

import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem
import org.jetbrains.yaml.psi.YAMLScalar

open class GenericDirectoryReferenceType(typeName: String, specInfo: ModelData.SpecInfo?)
  : GenericFileReferenceType(typeName, specInfo) {
  /**
   * The condition ignores the element and accepts any PsiDirectory, rejecting plain files.
   */
  override fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    return Condition { it is PsiDirectory }
  }
}
