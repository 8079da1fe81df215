/*
 * Turns a YAML string value into file path references resolved by the platform's file reference
 * set, with completion that leaves out the file containing the value itself. Subclasses can move
 * where parsing starts within the text.
 */
package com.intellij.kubernetes.model

import com.intellij.codeInsight.PsiEquivalenceUtil
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.SystemInfo
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

abstract class GenericFileReferenceType(typeName: String, specInfo: SchemaSpecInfo?)
  : YamlReferenceType(typeName, "string") {

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<PsiReference> {
    val textValue = valueScalar.textValue
    var startPosition = getStartPosition(valueScalar)
    // Case sensitivity follows the host file system, so a path that differs only in letter case
    // may resolve on one OS and fail on another.
    return object : FileReferenceSet(textValue, valueScalar, startPosition, null, SystemInfo.isFileSystemCaseSensitive) {
      override fun getReferenceCompletionFilter() = getFileFilter(valueScalar)
    }.allReferences as Array<PsiReference>
  }

  protected open fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> =
    Condition<PsiFileSystemItem> {
      // A scalar outside any file offers no completion candidates. Otherwise every item equivalent
      // to the enclosing file is excluded, so a file never suggests itself.
      val location = element.containingFile ?: return@Condition false
      ! PsiEquivalenceUtil.areElementsEquivalent(location, it)
    }

  /**
   * Return the position in string from which reference must be parsed. By default returns 0.
   */
  protected open fun getStartPosition(element: YAMLScalar): Int = 0
}
