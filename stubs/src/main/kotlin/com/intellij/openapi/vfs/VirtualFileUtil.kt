/* Stand-in for the IDE host: Kotlin helpers over virtual files. */
@file:JvmName("VirtualFileUtil")
package com.intellij.openapi.vfs

/** The content of the file as text, in the file's charset. */
fun VirtualFile.readText(): String = String(contentsToByteArray(), charset)
