/* Stand-in for the IDE host: the registry as a service. */
package com.intellij.openapi.util.registry

class RegistryManager private constructor() {
  fun `is`(key: String): Boolean = Registry.`is`(key)
  fun intValue(key: String): Int = Registry.intValue(key)
  fun intValue(key: String, defaultValue: Int): Int = Registry.intValue(key, defaultValue)
  fun get(key: String): RegistryValue = Registry.get(key)

  companion object {
    private val instance = RegistryManager()

    @JvmStatic fun getInstance(): RegistryManager = instance

    // Returns the singleton at once, whereas the platform's version fetches an application service
    // and may suspend.
    suspend fun getInstanceAsync(): RegistryManager = instance
  }
}
