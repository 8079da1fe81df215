/*
 * Each invoke returns KubernetesDefaultClientApiProvider.findConfigInHomeDirMethod as a () ->
 * Method.
 */
package com.intellij.kubernetes.client.api

import java.lang.reflect.Method

internal object FindConfigInHomeDirLookup : () -> Method {
	override fun invoke(): Method {
		return KubernetesDefaultClientApiProvider.findConfigInHomeDirMethod
	}
}
