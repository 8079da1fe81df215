package com.intellij.kubernetes

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.YAMLValue

/**
 * The file an element stands in; for a completion copy that is the file of the original, for an
 * injected fragment it is the injected (window) file.
 */
fun PsiElement?.getVfsFile(): VirtualFile? =
  this?.containingFile?.originalFile?.viewProvider?.virtualFile

/**
 * The text of a value as the user wrote it: the unquoted text of a scalar, the plain text of any
 * other value, without the identifier that code completion inserts at the caret.
 */
fun YAMLValue.getEffectiveText(): String =
  ((this as? YAMLScalar)?.textValue ?: text).withoutCompletionDummy()

fun YAMLKeyValue.getEffectiveKeyText(): String = keyText.withoutCompletionDummy()

/**
 * An absent value gives an empty text.
 */
fun YAMLKeyValue.getEffectiveValueText(): String = value?.getEffectiveText() ?: ""

fun YAMLKeyValue.getEffectiveTextPair(): Pair<String, String> = getEffectiveKeyText() to getEffectiveValueText()

private fun String.withoutCompletionDummy(): String = replace(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED, "")

/**
 * The top-level mapping of a document; for a file that of its first document, for any other
 * element that of the document holding it.
 */
fun PsiElement?.getTopLevelMapping(): YAMLMapping? =
  when (this) {
    null -> null
    is YAMLFile -> documents.firstOrNull().getTopLevelMapping()
    is YAMLDocument -> topLevelValue as? YAMLMapping
    else -> getTypedAncestorOrSelf(YAMLDocument::class.java).getTopLevelMapping()
  }

/**
 * Keys are compared without their surrounding spaces.
 */
fun YAMLMapping.getKeyValueByKeyIgnoreSpaces(key: String): YAMLKeyValue? =
  keyValues.firstOrNull { it.getEffectiveKeyText().trim() == key }

fun YAMLMapping.getAllKeyValuesByKeyIgnoreSpaces(key: String): List<YAMLKeyValue> =
  keyValues.filter { it.getEffectiveKeyText().trim() == key }

fun <T : PsiElement> PsiElement?.getTypedAncestorOrSelf(clazz: Class<T>): T? =
  PsiTreeUtil.getParentOfType(this, clazz, false)

/**
 * Follows the keys down through nested mappings, e.g. ("spec", "names", "kind"); null when a key
 * is absent or a value on the way is no mapping.
 */
fun YAMLMapping.findKeyValue(vararg keys: String): YAMLKeyValue? {
  var mapping: YAMLMapping = this
  keys.forEachIndexed { i, key ->
    val keyValue = mapping.getKeyValueByKeyIgnoreSpaces(key) ?: return null
    if (i == keys.lastIndex) return keyValue
    mapping = keyValue.value as? YAMLMapping ?: return null
  }
  return null
}

fun findElement(mapping: YAMLMapping?, vararg keys: String): YAMLKeyValue? = mapping?.findKeyValue(*keys)

/**
 * The `kind` of the resource object that a top-level mapping holds.
 */
fun YAMLMapping.findK8sResourceKind(): YAMLKeyValue? = getKeyValueByKeyIgnoreSpaces("kind")

/**
 * The `metadata.name` of the resource object that a top-level mapping holds.
 */
fun YAMLMapping.findK8sResourceObjectName(): YAMLKeyValue? = findKeyValue("metadata", "name")

/**
 * Counts the changes of the project's YAML PSI only.
 */
fun PsiManager.getYamlPsiModificationTracker(): ModificationTracker = modificationTracker.forLanguage(YAMLLanguage.INSTANCE)

fun isYamlFile(file: VirtualFile?): Boolean =
  file != null && FileTypeManager.getInstance().isFileOfType(file, YAMLFileType.YML)


/**
 * The value under a key of the mapping; null when the key is absent or has no value.
 */
operator fun YAMLMapping.get(key: String): YAMLValue? = getKeyValueByKey(key)?.value

/**
 * The child `<name>.yaml`, else `<name>.yml`, of a directory; null when there is none or it is a
 * directory.
 */
fun VirtualFile.findYamlWithName(name: String): VirtualFile? {
  if (!isValid) return null
  return (findChild("$name.yaml") ?: findChild("$name.yml"))?.takeIf { !it.isDirectory }
}

fun VirtualFile.getYamlPsi(project: Project): YAMLFile? = PsiManager.getInstance(project).findFile(this) as? YAMLFile

/**
 * Whether a file name is `<name>.yaml` or `<name>.yml`, exactly as written.
 */
fun isYamlWithName(name: String, fileName: CharSequence?): Boolean =
  Comparing.equal(fileName, "$name.yaml") || Comparing.equal(fileName, "$name.yml")

/**
 * Removes an item, with its line, from its sequence.
 */
fun deleteSequenceItem(item: YAMLSequenceItem) {
  YAMLUtil.deleteSurroundingWhitespace(item)
  item.delete()
}
