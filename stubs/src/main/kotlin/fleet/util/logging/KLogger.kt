/* Stand-in for the IDE host: the Kotlin logger facade, writing to the host's Logger. */
package fleet.util.logging

import com.intellij.openapi.diagnostic.Logger
import kotlin.reflect.KClass

class KLogger(private val logger: Logger) {
  val isDebugEnabled: Boolean get() = logger.isDebugEnabled
  fun trace(message: Any?) = logger.trace(message.toString())
  fun debug(message: Any?) = logger.debug(message.toString())
  fun info(message: Any?) = logger.info(message.toString())
  fun warn(message: Any?) = logger.warn(message.toString())
  fun warn(t: Throwable, message: Any? = null) = logger.warn(message?.toString() ?: t.toString(), t)
  fun error(message: Any?) = logger.error(message.toString())
  fun error(t: Throwable, message: Any? = null) = logger.error(message?.toString() ?: t.toString(), t)
  inline fun debug(message: () -> Any?) { if (isDebugEnabled) debug(message()) }
  inline fun trace(message: () -> Any?) { }
}

object KLoggers {
  fun logger(owner: KClass<*>): KLogger = KLogger(Logger.getInstance(owner.java))
  fun logger(name: String): KLogger = KLogger(Logger.getInstance(name))
}

inline fun <reified T : Any> logger(): KLogger = KLoggers.logger(T::class)
