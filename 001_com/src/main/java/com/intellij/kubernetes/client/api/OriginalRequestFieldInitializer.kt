/*
 * Each invoke supplies the Field that getCallField returns for "originalRequest".
 */
package com.intellij.kubernetes.client.api

import java.lang.reflect.Field

private object OriginalRequestFieldInitializer : () -> Field {
	override fun invoke(): Field = KubernetesDefaultClientApiProvider.getCallField("originalRequest")
}
