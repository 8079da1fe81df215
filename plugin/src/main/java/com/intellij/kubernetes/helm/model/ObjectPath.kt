package com.intellij.kubernetes.helm.model

import com.goide.template.psi.GoTemplateFieldChainExpr
import com.intellij.kubernetes.getEffectiveKeyText
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequenceItem

/**
 * A path to an element in a value tree, starting at a root object.
 */
class ObjectPath private constructor(val fullPath: List<String>) {
    val topObjectName: String? = if (fullPath.isEmpty()) null else fullPath.first()
    /**
     * Index 1 is the first element after the top object; null when the path has fewer than two
     * elements.
     */
    val topDefinitionName: String? = fullPath.getOrNull(1)

    /**
     * A path from top _definition_ to current element. Note that top *definition* and top *object* is different,
     * cf. [topObjectName].
     */
    private val definitionPath: List<String> get() = fullPath.subList(1, fullPath.size)

    /**
     * Inserts a new top definition after the top object, e.g. .Values.foo.bar upshifted with "x"
     * gives .Values.x.foo.bar.
     */
    fun upshift(newTopDefinitionName: String): ObjectPath {
        assert(topObjectName != null)
        return ObjectPath(listOf(topObjectName!!) + newTopDefinitionName + definitionPath)
    }

    /**
     * Removes the top definition, e.g. .Values.foo.bar becomes .Values.bar; a path holding only
     * the top object throws.
     */
    fun downshift(): ObjectPath {
        assert(topObjectName != null)
        if (topDefinitionName != null) {
            return ObjectPath(listOf(topObjectName!!) + definitionPath.subList(1, definitionPath.size))
        }
        throw IllegalStateException("Cannot downshift an empty definition path")
    }

    fun append(vararg names: String): ObjectPath = ObjectPath(fullPath + names)

    fun append(subpath: List<String>): ObjectPath = ObjectPath(fullPath + subpath)

    /**
     * @return true if [other] path is a parent or an equal path.
     */
    fun startsWith(other: ObjectPath): Boolean {
        // A longer prefix can never match, and this check also keeps the subList below within
        // bounds.
        if (other.fullPath.size > this.fullPath.size) return false
        return comparePaths(this.fullPath.subList(0, other.fullPath.size), other.fullPath) { e1, e2 -> e1.equals(e2, ignoreCase = true) }
    }

    /**
     * Returns the elements left after [other], e.g. .Values.a.b relative to .Values gives [a, b];
     * an equal path gives an empty list.
     */
    fun getRelativePathOf(other: ObjectPath): List<String>? =
            if (!this.startsWith(other)) null
            else fullPath.subList(other.fullPath.size, this.fullPath.size)

    fun getParent(): ObjectPath? {
        if (this.fullPath.isEmpty()) return null
        // A one-element path has the empty ROOT path as its parent.
        if (this.fullPath.size == 1) return ROOT
        return ObjectPath(this.fullPath.subList(0, this.fullPath.size - 1))
    }

    /**
     * Whether [anotherPath] refers to the same location in value hierarchy as this one.
     *
     * The difference between referring to the "same" locations and being equal consists in special
     * handling of the `<iter>` path element: "weak" equivalence treats it as a wildcard matching any
     * single element of the other path (i.e. `.Values.foo.<iter>.bar` is equivalent to
     * `.Values.foo.item.bar` and vice versa).
     */
    fun weaklyEquivalent(anotherPath: ObjectPath): Boolean =
            comparePaths(this.fullPath, anotherPath.fullPath) { e1, e2 -> (e1 == "<iter>" || e2 == "<iter>" || e1.equals(e2, ignoreCase = true)) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as ObjectPath

        // Elements are compared ignoring case, so .Values.Foo equals .values.foo.
        return comparePaths(this.fullPath, other.fullPath) { e1, e2 -> e1.equals(e2, ignoreCase = true) }
    }

    private fun comparePaths(p1: List<String>, p2: List<String>, pathElementComparer: (String, String) -> Boolean): Boolean {
        if (p1.size != p2.size) return false
        for ((idx, e1) in p1.withIndex()) if (!pathElementComparer(e1, p2[idx])) return false
        return true
    }

    /**
     * This hash ignores case, matching [equals], so paths that differ only in case hash alike.
     */
    override fun hashCode(): Int = fullPath.map { e -> e.map { Character.toLowerCase(Character.toUpperCase(it)) } }.hashCode()

    override fun toString(): String {
        // An empty path prints as "." and [Values, foo] prints as ".Values.foo".
        return fullPath.joinToString(separator = ".", prefix = ".")
    }

    companion object {
        val ROOT: ObjectPath = ObjectPath(listOf())
        val UNKNOWN: ObjectPath = ROOT.append("<unknown>")

        /**
         * The path that a Go template field chain (`.Values.image.tag`, `$x.a`, a field inside `with`/`range`) reads.
         */
        fun fromReference(field: GoTemplateFieldChainExpr): ObjectPath = getObjectPath(field)

        /**
         * Build an absolute [ObjectPath] for YAML element [definingElement], assuming the root object is named
         * [rootObjectName].
         *
         * Returns null if [definingElement] is neither a YAML key-value nor a YAML document.
         *
         * @param [capitalized] whether to capitalize the key elements in the path or not.
         */
        fun fromDefinition(rootObjectName: String, definingElement: PsiElement, capitalized: Boolean): ObjectPath? =
                when (definingElement) {
                    is YAMLKeyValue -> ObjectPath(listOf(rootObjectName) + buildPath(definingElement, capitalized))
                    is YAMLDocument -> ObjectPath(listOf(rootObjectName))
                    else -> null
                }

        private fun buildPath(keyVal: YAMLKeyValue, capitalized: Boolean): List<String> =
                buildPathForYamlElement(keyVal, capitalized)

        private fun buildPathForYamlElement(element: YAMLPsiElement, capitalized: Boolean): List<String> {
            val pathElement = getPathElement(element, capitalized)
            // Sequence items become "<iter>" elements, so a key inside a list item yields paths
            // like .Values.list.<iter>.name.
            val containerElement: YAMLPsiElement? =
                    PsiTreeUtil.getParentOfType(element, YAMLKeyValue::class.java, YAMLSequenceItem::class.java)
            // The outermost key or sequence item ends the recursion, so the path is built from the
            // top down.
            if (containerElement == null) return listOf(pathElement)
            return buildPathForYamlElement(containerElement, capitalized) + pathElement

        }

        private fun getPathElement(element: YAMLPsiElement, capitalized: Boolean): String =
            when (element) {
                is YAMLKeyValue -> element.getEffectiveKeyText().let { if (capitalized) it.capitalize() else it }
                is YAMLSequenceItem -> "<iter>"
                else -> throw IllegalArgumentException("Unrecognized element type")
            }
    }
}
