/*
 * Each invoke resolves a Method through getFindConfigMethod, passing the name
 * "findConfigInHomeDir".
 */
package com.intellij.kubernetes.client.api

import java.lang.reflect.Method

private object FindConfigInHomeDirMethodInitializer : () -> Method {
	override fun invoke(): Method = KubernetesDefaultClientApiProvider.getFindConfigMethod("findConfigInHomeDir")
}
