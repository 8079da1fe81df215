/*
 * Lists the keys of one Kubernetes secret and turns each entry of its data map into a key-value
 * descriptor. Values arrive as raw bytes. They are decoded strictly as UTF-8, with a localized
 * placeholder shown when the bytes are not valid text.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import kotlinx.coroutines.CoroutineScope
import io.kubernetes.client.openapi.models.V1Secret
import kotlin.text.Charsets.UTF_8
import java.nio.ByteBuffer

class KubernetesSecretServiceViewContributor(secret: V1Secret,
                                             apiModel: KubernetesApiModel,
                                             parentCoroutineScope: CoroutineScope,
                                             mapper: KubernetesResourceMapper<V1Secret, *>)
  : KubernetesNamespacedKeyValueResourceServiceViewContributor<V1Secret, ByteArray>(secret, apiModel, parentCoroutineScope, mapper) {

  /**
   * Null when the secret carries no data.
   */
  override val V1Secret.dataMap: Map<String, ByteArray>? get() = this.data

  override fun createService(key: String, value: ByteArray?): KubernetesKeyValueServiceViewDescriptor<V1Secret> {
    // A null value stays null and is passed to the descriptor as is.
    val secretAsString = value?.let {
      try {
        // A fresh decoder throws on malformed input instead of substituting characters. Any byte
        // sequence that is invalid in UTF-8 therefore yields the placeholder rather than garbled
        // text.
        UTF_8.newDecoder().decode(ByteBuffer.wrap(value)).toString()
      }
      catch (t: Throwable) {
        KubernetesBundle.message("KubernetesSecretServiceViewContributor.binaryData.message")
      }
    }
    // This contributor's scope is passed as the parent scope, so each key descriptor is cancelled with
    // its secret.
    return KubernetesSecretKeyValueServiceViewDescriptor(key, secretAsString, apiModel, coroutineScope, resource, mapper)
  }
}
