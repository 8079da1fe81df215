/*
 * Each invoke returns KubernetesDefaultClientApiProvider.findConfigFromEnvMethod as a () ->
 * Method.
 */
package com.intellij.kubernetes.client.api

import java.lang.reflect.Method

internal object FindConfigFromEnvLookup : () -> Method {
	override fun invoke(): Method {
		return KubernetesDefaultClientApiProvider.findConfigFromEnvMethod
	}
}
