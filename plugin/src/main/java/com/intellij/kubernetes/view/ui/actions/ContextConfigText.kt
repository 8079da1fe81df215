/*
 * Wraps context configuration text in an inline, serializable value type.
 */
package com.intellij.kubernetes.view.ui.actions

import kotlinx.serialization.Serializable

@JvmInline
@Serializable
internal value class ContextConfigText(val text: String)
