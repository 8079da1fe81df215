package com.intellij.kubernetes.references

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.navigation.KubernetesNavigationManager
import com.intellij.kubernetes.view.navigation.KubernetesResourceNavigationData
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.light.LightElement
import org.jetbrains.yaml.YAMLLanguage

/**
 * A resource that exists in the cluster of [apiModel] and in no project file: references that
 * resolve into the cluster point at it, and Find Usages starts from it. Navigating to it shows the
 * resource in the services view.
 */
open class InClusterResourceElement protected constructor(
  val apiModel: KubernetesApiModel,
  private val context: PsiElement?,
  val resourceInfo: KubernetesResourceReference.ResourceInfo
) : LightElement(PsiManager.getInstance(apiModel.project), YAMLLanguage.INSTANCE) {

  protected open val navigationData: KubernetesResourceNavigationData
    get() = resourceInfo.serviceViewNavigationData

  /**
   * The element the reference was resolved from, or null when the element was made for Find Usages.
   */
  override fun getParent(): PsiElement? = context

  override fun getText(): String = resourceInfo.fullName

  override fun canNavigate(): Boolean = true

  override fun navigate(requestFocus: Boolean) {
    apiModel.project.messageBus.syncPublisher(KubernetesNavigationManager.TOPIC).navigate(apiModel, navigationData)
  }

  override fun toString(): String = "${javaClass.simpleName}(${resourceInfo.kind} $text)"

  companion object {
    fun forFindUsages(apiModel: KubernetesApiModel, resourceInfo: KubernetesResourceReference.ResourceInfo): InClusterResourceElement =
      InClusterResourceElement(apiModel, null, resourceInfo)

    fun forNavigation(apiModel: KubernetesApiModel, element: PsiElement, resourceInfo: KubernetesResourceReference.ResourceInfo): InClusterResourceElement =
      InClusterResourceElement(apiModel, element, resourceInfo)
  }
}
