/* Stand-in for the IDE host: a component manager that also gives services from coroutines. */
package com.intellij.openapi.components

interface ComponentManagerEx : ComponentManager {
  suspend fun <T : Any> getServiceAsync(keyClass: Class<T>): T =
    getService(keyClass) ?: error("No service ${keyClass.name}")
}
