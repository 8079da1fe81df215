/*
 * Base for descriptors of namespaced resources, extending the generic resource descriptor so that
 * identifiers include the namespace.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.view.mappers.KubernetesNamespacedResourceMapper
import com.intellij.kubernetes.view.ui.KubernetesResourceContent
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import javax.swing.Icon

abstract class KubernetesNamespacedResourceServiceViewDescriptor<T : Any, C : KubernetesResourceContent>(resource: T,
                                                                                          icon: Icon?,
                                                                                          parentDisposable: Disposable,
                                                                                          project: Project,
                                                                                          mapper: KubernetesNamespacedResourceMapper<T>,
                                                                                          createContent: (Disposable) -> C)
  : KubernetesResourceServiceViewDescriptor<T, C>(resource, icon, parentDisposable, project, mapper, createContent) {

  /**
   * Read once from the mapper when the descriptor is constructed and not refreshed afterwards.
   */
  private val namespace: String = mapper.getResourceNamespace(resource)

  /**
   * Prefixing keeps equally named resources in different namespaces distinct: namespace "default"
   * with base id "web" yields "default/web".
   */
  override fun getId(): String {
    return "$namespace/${super.getId()}"
  }

}
