/* Stand-in for the IDE host: small Kotlin helpers of the host. */
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

val application: Application get() = ApplicationManager.getApplication()

inline fun <reified T> Any?.asSafely(): T? = this as? T
