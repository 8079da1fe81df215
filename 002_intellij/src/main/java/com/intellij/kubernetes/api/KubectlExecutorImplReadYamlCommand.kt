/*
 * Appends arguments that read one named resource as YAML; no verb is added, so the caller supplies
 * it.
 */
package com.intellij.kubernetes.api

private class KubectlExecutorImplReadYamlCommand(private val entity: KubernetesEntity, private val name: String) : (FlowProcessBuilder) -> Unit {

    override fun invoke(getWithTimeOut: FlowProcessBuilder) {
        getWithTimeOut.addParameters(entity.resource, "yaml".toOutputParameter())
        getWithTimeOut.addParameter(name)
    }
}
