/*
 * Appends plugin list --name-only=true, so kubectl prints only the names of installed plugins.
 */
package com.intellij.kubernetes.api

private object KubectlExecutorImplGetInstalledPluginsCollector : (FlowProcessBuilder) -> Unit {
    override fun invoke(builder: FlowProcessBuilder) {
        builder.addParameters("plugin", "list", "--name-only=true")
    }
}
