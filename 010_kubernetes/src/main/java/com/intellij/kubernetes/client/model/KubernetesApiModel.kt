/*
 * Adds two Project and model extensions: one fetches the project's KubernetesApiModel service, the
 * other returns the model's context name or a localized fallback.
 */
package com.intellij.kubernetes.client.model

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

val Project.kubernetesApiModel: KubernetesApiModel
  get() = service()

val KubernetesApiModel?.contextOrUnknown: String
  get() {
    val context = this?.context
    // A null model, a null context and an empty context all fall back to the same bundled message.
    return if (context.isNullOrEmpty()) KubernetesBundle.message("KubernetesApiModel.unknownContext.text")
    else context
  }
