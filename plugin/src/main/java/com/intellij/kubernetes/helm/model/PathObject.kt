package com.intellij.kubernetes.helm.model

import com.intellij.psi.PsiElement

/**
 * Mounts an object at a path below a position: `create(.Values, [global, werf], werf)` gives an
 * object at `.Values` whose child `global` has the child `werf`, the mounted object. Merged into
 * the objects of the position, it adds the mounted object to the tree.
 */
class PathObject private constructor(name: String, private val childName: String, private val child: HelmObject) : SimpleHelmObject(name) {
  override val names: Set<String> get() = setOf(childName)

  override fun findChildObject(name: String): HelmObject? = child.takeIf { name == childName }

  companion object {
    fun create(position: PathInChart, path: List<String>, leaf: HelmObject): HelmObject {
      if (path.isEmpty()) return leaf
      val name = position.objectPath.fullPath.lastOrNull() ?: "<root>"
      return PathObject(name, path.first(), create(position.append(path.first()), path.drop(1), leaf))
    }
  }
}

/**
 * Several objects under one name (merged in from several sources): the children, names and
 * elements of all of them.
 */
class MultiHelmObject(override val name: String, private val objects: Collection<HelmObject>) : HelmObject {
  override val names: Set<String> get() = objects.flatMapTo(LinkedHashSet()) { it.names }

  override val description: String? get() = objects.firstNotNullOfOrNull { it.description }

  override val definitionElements: Collection<PsiElement> get() = objects.flatMap { it.definitionElements }

  override val declarationElements: Collection<PsiElement> get() = objects.flatMap { it.declarationElements }

  override val secondaryElements: Collection<PsiElement> get() = objects.flatMap { it.secondaryElements }

  override fun isOverridable(): Boolean = objects.any { it.isOverridable() }

  override fun findChildObject(name: String): HelmObject? {
    val children = objects.mapNotNull { it.findChildObject(name) }
    return if (children.size <= 1) children.firstOrNull() else MultiHelmObject(name, children)
  }
}
