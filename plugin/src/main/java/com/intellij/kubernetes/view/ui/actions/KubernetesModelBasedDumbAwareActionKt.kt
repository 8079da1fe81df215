/*
 * Finds the single API model behind the current selection, taken from descriptors or contributors.
 */
@file:JvmName("KubernetesModelBasedDumbAwareActionKt")

package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.KubernetesServiceViewContributorBase
import com.intellij.kubernetes.view.KubernetesServiceViewDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext

internal fun AnActionEvent.getApiModel(): KubernetesApiModel? = dataContext.getApiModel()

/**
 * Returns null when nothing is selected, when items belong to different models, or when an
 * unrelated item mapped to null sits next to a model item; two descriptors of the same model yield
 * that model.
 */
internal fun DataContext.getApiModel(): KubernetesApiModel? =
    selectedItems
        .map {
            when (it) {
                is KubernetesServiceViewDescriptor<*, *> -> it.apiModel
                is KubernetesServiceViewContributorBase<*> -> it.apiModel
                else -> null
            }
        }
        .distinct()
        .singleOrNull()
