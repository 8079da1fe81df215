/*
 * Configures a kubectl describe of one named resource, titled with the entity's displayable kind.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.i18n.KubernetesBundle

private class KubectlExecutorImplReadDescribeCommand(
    private val entity: KubernetesEntity,
    private val name: String
) : (FlowProcessBuilder) -> Unit {

    override fun invoke(kubectlCommand: FlowProcessBuilder) {
        kubectlCommand.setTitle(KubernetesBundle.message("resources.describe.progressTitle", entity.displayableKind))
        kubectlCommand.addParameter("describe")
        // The resource type comes before the name, giving describe <resource> <name>.
        kubectlCommand.addParameters(entity.resource, name)
    }
}
