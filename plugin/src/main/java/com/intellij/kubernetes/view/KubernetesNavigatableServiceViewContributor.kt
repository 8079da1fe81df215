package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceViewContributor

/**
 * A contributor node that passes a navigation on to the services it contributes.
 */
interface KubernetesNavigatableServiceViewContributor<T> : ServiceViewContributor<T>, KubernetesNavigatable
