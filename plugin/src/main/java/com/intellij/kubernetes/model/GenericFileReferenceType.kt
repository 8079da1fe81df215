/*
 * Turns a YAML scalar's text into file references and filters the files offered in completion.
 * getReferencesFromValue wraps the scalar in a local FileReferenceSet subclass. It starts at
 * getStartPosition, which is 0 by default, and follows the OS file system's case sensitivity. Its
 * completion filter delegates to getFileFilter, which by default hides the file that contains the
 * scalar. Subclasses can override either hook to shift the start or change the filter.
 */
package com.intellij.kubernetes.model

import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.SystemInfo
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import com.intellij.codeInsight.PsiEquivalenceUtil
import org.jetbrains.yaml.meta.model.YamlReferenceType
import org.jetbrains.yaml.psi.YAMLScalar

abstract class GenericFileReferenceType(typeName: String, specInfo: ModelData.SpecInfo?) : YamlReferenceType(typeName) {
  init {
    displayName = "string"
  }

  override fun getReferencesFromValue(valueScalar: YAMLScalar): Array<out PsiReference> {
    class FileReferenceFiltered(private val yScalar: YAMLScalar)
      : FileReferenceSet(yScalar.textValue, yScalar, getStartPosition(yScalar), null, SystemInfo.isFileSystemCaseSensitive) {
      override fun getReferenceCompletionFilter(): Condition<PsiFileSystemItem> {
        return getFileFilter(yScalar)
      }
    }

    return FileReferenceFiltered(valueScalar).allReferences
  }

  protected open fun getFileFilter(element: YAMLScalar): Condition<PsiFileSystemItem> {
    return object : Condition<PsiFileSystemItem> {
      override fun value(item: PsiFileSystemItem?): Boolean {
        // do not suggest itself as a referenced included file
        val containingFile = element.containingFile
        if (containingFile != null) {
          return !PsiEquivalenceUtil.areElementsEquivalent(containingFile, item)
        }
        // With no containing file, every candidate is rejected, so completion offers nothing.
        return false
      }
    }
  }

  protected open fun getStartPosition(element: YAMLScalar): Int {
    // Offset 0 makes the references start at the first character of the scalar.
    return 0
  }
}
