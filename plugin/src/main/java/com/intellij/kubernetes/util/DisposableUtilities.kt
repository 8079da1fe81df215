/*
 * Runs get on a CheckedDisposable only while it is not disposed, and otherwise returns null or,
 * for the list variant, an empty list.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.util.CheckedDisposable

fun <T : CheckedDisposable, R> T.whenNotDisposed(get: (T) -> R?): R? = checkDisposed(getDefault = { null }, get)

fun <T : CheckedDisposable, R> T.whenNotDisposedList(get: (T) -> List<R>): List<R> = checkDisposed(getDefault = { emptyList() }, get)

private fun <T : CheckedDisposable, R> T.checkDisposed(getDefault: () -> R, get: (T) -> R) =
  when {
    isDisposed -> getDefault()
    else -> get(this)
  }
