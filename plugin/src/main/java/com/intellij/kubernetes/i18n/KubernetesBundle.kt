/*
 * Gives the plug-in's texts by key. message formats a text at once, messagePointer returns a
 * supplier that looks it up only when asked, and getText is another name for message.
 */
package com.intellij.kubernetes.i18n

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

/**
 * The plug-in's texts, read from `messages/KubernetesBundle.properties`.
 */
object KubernetesBundle : DynamicBundle(KubernetesBundle.BUNDLE) {
  @NonNls
  const val BUNDLE = "messages.KubernetesBundle"

  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    getMessage(key, *params)

  /**
   * The lookup is put off until the supplier's get() is called, for texts named before they are
   * shown.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<@Nls String> =
    getLazyMessage(key, *params)

  @JvmStatic
  @Nls
  fun getText(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = message(key, *params)
}
