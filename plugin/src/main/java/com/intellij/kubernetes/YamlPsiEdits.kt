package com.intellij.kubernetes

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * The element after this one in the file: its next sibling, else the next sibling of the nearest
 * parent that has one; null at the end of the file.
 */
fun getNextElement(element: PsiElement): PsiElement? {
  var current: PsiElement = element
  while (current !is PsiFile) {
    current.nextSibling?.let { return it }
    current = current.parent ?: return null
  }
  return null
}

/**
 * Adds an empty `key:` at the end of the mapping and returns it.
 */
fun YAMLMapping.appendKey(key: String): YAMLKeyValue {
  putKeyValue(YAMLElementGenerator.getInstance(project).createYamlKeyValue(key, ""))
  return getKeyValueByKey(key)!!
}

/**
 * Adds an empty `key:` under this key-value and returns it; a value that is no mapping is replaced
 * by a mapping holding the new key.
 */
fun YAMLKeyValue.appendKey(key: String): YAMLKeyValue {
  (value as? YAMLMapping)?.let { return it.appendKey(key) }
  setValue(YAMLElementGenerator.getInstance(project).createYamlKeyValue(keyText, "$key:\n").value)
  return (value as YAMLMapping).getKeyValueByKey(key)!!
}
