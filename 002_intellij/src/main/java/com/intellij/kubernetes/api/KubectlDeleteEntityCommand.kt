/*
 * Configures a builder to delete one named resource through kubectl, using the entity's resource
 * type and its displayable kind for the title.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle
import io.kubernetes.client.openapi.models.V1ObjectMeta

/**
 * The command that deletes an entity with the given [metadata]
 */
class KubectlDeleteEntityCommand(private val entity: KubernetesEntity<*, *>, private val metadata: V1ObjectMeta) : ProcessFlowCommands {
  override fun invoke(kubectlCommand: FlowProcessBuilder) {
    kubectlCommand.title = KubernetesBundle.message("resources.delete.progressTitle", entity.displayableKind)
    kubectlCommand.addParameter("delete")
    // A null metadata name throws NullPointerException here, so neither argument of this call is
    // added.
    kubectlCommand.addParameters(entity.resource, metadata.name!!)
  }
}
