/* Stand-in for the IDE host: how the IDE runs. The stand-in host is one process: a monolith. */
package com.intellij.platform.ide.productMode

sealed class IdeProductMode(val id: String) {
  object Frontend : IdeProductMode("frontend")
  object Backend : IdeProductMode("backend")
  object Monolith : IdeProductMode("monolith")

  companion object {
    @JvmStatic fun getInstance(): IdeProductMode = Monolith

    @get:JvmName("isFrontendMode") val isFrontend: Boolean get() = getInstance() == Frontend
    @get:JvmName("isBackendMode") val isBackend: Boolean get() = getInstance() == Backend
    @get:JvmName("isMonolithMode") val isMonolith: Boolean get() = getInstance() == Monolith

    @JvmStatic fun isFrontend(): Boolean = isFrontend
    @JvmStatic fun isBackend(): Boolean = isBackend
    @JvmStatic fun isMonolith(): Boolean = isMonolith
  }
}
