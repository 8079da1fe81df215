/*
 * Maps a context to its name, giving null for a null context.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.kubernetes.api.Context

internal object ContextNameFunction : (Context?) -> String? {
  override operator fun invoke(context: Context?): String? = context?.name
}
