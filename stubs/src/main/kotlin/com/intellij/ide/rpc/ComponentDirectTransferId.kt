/* Stand-in for the IDE host: hands a Swing component from the back end to the front end. In one
   process the component itself is handed over. */
package com.intellij.ide.rpc

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

@Serializable
class ComponentDirectTransferId(val serializedValue: String? = null) {
  @Transient var localComponent: JComponent? = null
    internal set

  override fun toString(): String = "ComponentDirectTransferId(${serializedValue ?: localComponent})"
}

private val transferred = ConcurrentHashMap<String, JComponent>()

/** Makes [component] available to the front end until [disposable] is disposed. */
fun setupTransfer(component: JComponent, disposable: Disposable): ComponentDirectTransferId {
  val id = ComponentDirectTransferId()
  id.localComponent = component
  Disposer.register(disposable) { id.localComponent = null }
  return id
}

fun ComponentDirectTransferId.getComponent(): JComponent? = localComponent ?: serializedValue?.let { transferred[it] }
