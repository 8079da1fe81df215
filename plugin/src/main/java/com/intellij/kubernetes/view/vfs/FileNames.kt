package com.intellij.kubernetes.view.vfs

import com.intellij.openapi.util.io.FileUtil

/**
 * The text made fit to be one file or directory name, the way the host sanitizes file names.
 * Context and resource names go through it before they name files on disk.
 */
fun String.sanitizeFileName(): String = FileUtil.sanitizeFileName(this)
