/* Stand-in for the IDE host: the message bus. A publisher calls every handler subscribed on this
   bus and, for topics broadcast TO_CHILDREN, on the buses of the children (the projects). */
package standin.host

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.MessageBusConnection
import com.intellij.util.messages.SimpleMessageBusConnection
import com.intellij.util.messages.Topic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Each call on a publisher proxy goes first to the handlers that plugin.xml declares for the
 * topic's listener interface, then to each connection's handlers for that exact topic, then down
 * to the child buses.
 */
class HostMessageBus(private val parentBus: HostMessageBus?) : MessageBus {
  private val connections = CopyOnWriteArrayList<Connection>()
  private val children = CopyOnWriteArrayList<HostMessageBus>()
  /** Listeners that plugin.xml declares for this bus: listener interface name -> created handler. */
  private val declared = CopyOnWriteArrayList<Pair<String, Lazy<Any>>>()

  /** Subscribes the listener class [create] makes to every topic of the interface [topicClassName]. */
  fun declare(topicClassName: String, create: () -> Any) {
    declared += topicClassName to lazy(create)
  }
  @Volatile private var disposed = false

  init {
    parentBus?.children?.add(this)
  }

  inner class Connection : MessageBusConnection {
    val handlers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
    override fun <L> subscribe(topic: Topic<L>, handler: L & Any) { handlers += topic to handler }
    override fun disconnect() { connections.remove(this) }
    override fun dispose() = disconnect()
  }

  override fun getParent(): MessageBus? = parentBus

  override fun isDisposed(): Boolean = disposed

  override fun <L> syncPublisher(topic: Topic<L>): L & Any {
    @Suppress("UNCHECKED_CAST")
    return Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      when {
        method.declaringClass == Any::class.java -> when (method.name) {
          "equals" -> proxy === args?.get(0)
          "hashCode" -> System.identityHashCode(proxy)
          else -> "publisher of $topic"
        }
        else -> {
          deliver(topic) { handler ->
            try {
              method.invoke(handler, *(args ?: emptyArray()))
            }
            catch (e: InvocationTargetException) {
              throw e.targetException
            }
          }
          null
        }
      }
    } as (L & Any)
  }

  private fun deliver(topic: Topic<*>, call: (Any) -> Unit) {
    for ((name, handler) in declared) if (name == topic.listenerClass.name) call(handler.value)
    for (connection in connections) {
      for ((t, handler) in connection.handlers) if (t === topic) call(handler)
    }
    // Here TO_DIRECT_CHILDREN also reaches grandchildren, since each child delivers onward, and
    // TO_PARENT topics never reach the parent bus, unlike the platform's bus.
    if (topic.broadcastDirection == Topic.BroadcastDirection.TO_CHILDREN || topic.broadcastDirection == Topic.BroadcastDirection.TO_DIRECT_CHILDREN) {
      for (child in children) child.deliver(topic, call)
    }
  }

  override fun connect(): MessageBusConnection = Connection().also { connections += it }

  override fun connect(parentDisposable: Disposable): MessageBusConnection =
    connect().also { Disposer.register(parentDisposable, it) }

  override fun connect(coroutineScope: CoroutineScope): SimpleMessageBusConnection {
    val connection = connect()
    coroutineScope.coroutineContext[Job]?.invokeOnCompletion { connection.disconnect() }
    return connection
  }

  override fun dispose() {
    disposed = true
    connections.clear()
    parentBus?.children?.remove(this)
  }
}
