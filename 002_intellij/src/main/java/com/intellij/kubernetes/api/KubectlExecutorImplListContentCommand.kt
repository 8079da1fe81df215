/*
 * Appends a resource listing with JSON output, limited to one namespace or spread across all of
 * them.
 */
package com.intellij.kubernetes.api

private class KubectlExecutorImplListContentCommand(
    private val entity: KubernetesEntity,
    private val namespace: String?
) : (FlowProcessBuilder) -> Unit {

    override fun invoke(builder: FlowProcessBuilder) {
        builder.addParameters(entity.resource, "json".toOutputParameter())
        if (entity.isNamespaced()) {
            // A null namespace widens a namespaced listing to every namespace.
            builder.addParameter(namespace?.toNamespaceParameter() ?: "--all-namespaces=true")
        }
    }
}
