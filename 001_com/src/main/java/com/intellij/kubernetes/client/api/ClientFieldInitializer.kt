/*
 * Supplies the Field that KubernetesDefaultClientApiProvider.getCallField returns for "client".
 */
package com.intellij.kubernetes.client.api

import java.lang.reflect.Field

private object ClientFieldInitializer : () -> Field {
	override fun invoke(): Field = KubernetesDefaultClientApiProvider.getCallField("client")
}
