/*
 * Holds an immutable list of segments: a top object name, then a chain of definition names. It
 * names both template references and YAML definitions. A path is built either from a Go template
 * field chain or by climbing the YAML ancestors of a defining element, where each sequence item
 * becomes "<iter>". equals and hashCode ignore case. weaklyEquivalent also lets "<iter>" match any
 * single segment. upshift and downshift insert or remove the segment that follows the top object.
 */
package com.intellij.kubernetes.helm.model

import com.goide.template.psi.GoTemplateFieldChainExpr
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequenceItem
import java.util.Locale

class ObjectPath private constructor(val fullPath: List<String>) {

    val topObjectName: String? = if (fullPath.isEmpty()) null else fullPath.first()
    val topDefinitionName: String? = fullPath.getOrNull(1)
    /**
     * Needs at least one segment; for ["Values","image","tag"] this gives ["image","tag"].
     */
    val definitionPath get() = fullPath.subList(1, fullPath.size)

    /**
     * Example: ["Values","tag"].upshift("image") gives ["Values","image","tag"].
     */
    fun upshift(newTopDefinitionName: String): ObjectPath {
        assert(topObjectName != null)
        return ObjectPath(listOf(topObjectName!!) + newTopDefinitionName + definitionPath)
    }

    /**
     * Removes the first definition segment: ["Values","image","tag"] becomes ["Values","tag"].
     */
    fun downshift(): ObjectPath {
        assert(topObjectName != null)
        if (topDefinitionName == null) throw IllegalStateException("Cannot downshift an empty definition path")
        return ObjectPath(listOf(topObjectName!!) + definitionPath.subList(1, definitionPath.size))
    }

    fun resolve(name: String) = ObjectPath(fullPath + name)

    fun resolve(subpath: List<String>) = ObjectPath(fullPath + subpath)

    /**
     * A one-segment path yields ROOT, and ROOT itself has no parent.
     */
    fun getParent() = when {
        fullPath.isEmpty() -> null
        fullPath.size == 1 -> ROOT
        else -> ObjectPath(fullPath.subList(0, fullPath.size - 1))
    }

    /**
     * Lengths must still match; ".Values.<iter>.name" matches ".values.items.Name" but not
     * ".Values.name".
     */
    fun weaklyEquivalent(anotherPath: ObjectPath): Boolean {
        return comparePaths(fullPath, anotherPath.fullPath) {
            e1: String, e2: String -> e1 == "<iter>" || e2 == "<iter>" || e1.equals(e2, true)
        }
    }

    /**
     * Compare strictly
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ObjectPath

        if (!comparePaths(fullPath, other.fullPath) { e1: String, e2: String -> e1.equals(e2, true) }) return false

        return true
    }

    private fun comparePaths(p1: List<String>, p2: List<String>, pathElementComparer: (String, String) -> Boolean): Boolean {
        if (p1.size != p2.size)
            return false

        for (i in p1.indices)
            if (!pathElementComparer(p1[i], p2[i]))
                return false

        return true
    }

    override fun hashCode(): Int {
        // equals ignores case, so the hash must too
        return fullPath.map { it.toLowerCase(Locale.ROOT) }.hashCode()
    }

    /**
     * ["Values","image"] prints as ".Values.image", and ROOT prints as ".".
     */
    override fun toString() = fullPath.joinToString(".", ".")

    companion object {
        val ROOT = ObjectPath(listOf())
        // A single "<unknown>" segment directly under the root.
        val UNKNOWN = ROOT.resolve("<unknown>")

        fun fromReference(field: GoTemplateFieldChainExpr): ObjectPath {
            return getObjectPath(field)
        }

        // A key-value contributes its chain of enclosing keys, a document contributes nothing
        // beyond the root name, and any other element gives null.
        fun fromDefinition(rootObjectName: String, definingElement: PsiElement): ObjectPath? {
            val list: List<String> = when (definingElement) {
                is YAMLKeyValue -> buildPath(definingElement)
                is YAMLDocument -> listOf()
                else -> return null
            }
            return ObjectPath(listOf(rootObjectName) + list)
        }

        private fun buildPath(keyVal: YAMLKeyValue): List<String> = buildPathForYamlElement(keyVal)

        // Recurses through the nearest enclosing key-value or sequence item first, so a key "tag"
        // under "image" inside an item of "containers" gives
        // ["containers","<iter>","image","tag"].
        private fun buildPathForYamlElement(element: YAMLPsiElement): List<String> {
            val pathElement = getPathElement(element)
            val containerElement = PsiTreeUtil.getParentOfType(element, YAMLKeyValue::class.java, YAMLSequenceItem::class.java)
            return if (containerElement != null)
                buildPathForYamlElement(containerElement) + pathElement
            else
                listOf(pathElement)
        }

        // Only key-values and sequence items reach here, because those are the only types passed
        // in or returned by the parent search.
        private fun getPathElement(element: YAMLPsiElement): String {
            return when (element) {
                is YAMLKeyValue -> getEffectiveKeyText(element)
                is YAMLSequenceItem -> "<iter>"
                else -> throw IllegalArgumentException("Unrecognized element type")
            }
        }
    }
}
