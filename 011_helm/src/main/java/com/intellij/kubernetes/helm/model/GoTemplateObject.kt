package com.intellij.kubernetes.helm.model

import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope

/**
 * Supports access and meta-information for objects in an object system that is modeled after the
 * <a href="https://helm.sh/docs/chart_template_guide/builtin_objects/">Helm Built-In Objects</a>
 */
interface GoTemplateObject {
    /**
     * Returns all children names this object supports
     *
     * @return a set of sub-object names
     */
    val names: Set<String>

    /**
     * Returns a human-readable description for this object (if available)
     */
    val description: String?
        get() = null

    /**
     * Returns the simple name of this object. The fully qualified name of an object does not exist, since the
     * objects are not hierarchical.
     */
    val name: String

    /**
     * Indicates if the object refers to built-int go template structs (String, Object...) or a
     * Go template function.
     *
     * @return true if built-in
     */
    val isFunction: Boolean

    /**
     * Indicates if the object refers is defined by a YAML schema that declares the object
     * as deprecated.
     *
     * @return true if deprecated
     */
    val isDeprecated: Boolean

    /**
     * Indicates if the object refers is defined by a YAML schema that declares the object
     * as overridable
     *
     * @return true if overridable
     */
    val isOverridable: Boolean

    /**
     * Indicates if the object refers is defined by a YAML schema that declares the object
     * as mandatory
     *
     * @return true if required
     */
    val isRequired: Boolean

    /**
     * Returns the file element for this object, or null if objects of this type cannot be linked to a file element.
     */
    val definingElement: PsiElement?

    /**
     * Indicates if the object can be renamed
     */
    val isRenameable: Boolean

    /**
     * Returns a sub-object, and null if the object doesn't support sub-types or if the specified sub-type
     * doesn't exist
     */
    fun findChildObject(name: String): GoTemplateObject?

    /**
     * Returns all usages of the object in the scope.
     */
    fun findUsages(scope: SearchScope): Collection<PsiElement> {
        // Objects without a defining element have nothing to search from, so they report no usages
        // instead of failing.
        if (definingElement == null)
            return listOf()
        // The project is taken from the defining element, so objects with no project reference of
        // their own can still reach the resolver.
        return HelmResolver.getInstance(definingElement!!.project).findUsages(definingElement!!, scope)
    }
}
