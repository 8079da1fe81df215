/*
 * Each invoke resolves a Method through getFindConfigMethod, passing the name "findConfigFromEnv".
 */
package com.intellij.kubernetes.client.api

import java.lang.reflect.Method

private object FindConfigFromEnvMethodInitializer : () -> Method {
	override fun invoke(): Method = KubernetesDefaultClientApiProvider.getFindConfigMethod("findConfigFromEnv")
}
