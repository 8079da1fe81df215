/* Stand-in for the IDE host: Kotlin helpers over PSI trees. */
@file:JvmName("PsiTreeUtilKt")
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/** The type of the element's syntax node. */
val PsiElement?.elementType: IElementType?
  @JvmName("elementTypeOf") get() = this?.node?.elementType

/** The type of the element's syntax node. */
fun PsiElement?.getElementType(): IElementType? = this?.node?.elementType

/** The nearest ancestor of type [T] (the element itself too when [withSelf]), not beyond the file. */
inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)
