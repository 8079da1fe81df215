/*
 * Binds the KUBERNETES_CONTEXT data key to the kotlinx serializer of Context, so a Context held in
 * a data context can be serialized and restored.
 */
package com.intellij.kubernetes.splitApi.serialization

import com.intellij.ide.CustomDataContextSerializer
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.view.ui.actions.KUBERNETES_CONTEXT
import com.intellij.openapi.actionSystem.DataKey
import kotlinx.serialization.KSerializer

class KubernetesContextDataContextSerializer : CustomDataContextSerializer<Context> {

  override val key: DataKey<Context> = KUBERNETES_CONTEXT

  override val serializer: KSerializer<Context> = Context.serializer()

}
