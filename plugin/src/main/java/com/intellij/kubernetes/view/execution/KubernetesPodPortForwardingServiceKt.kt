/*
 * Shared host name constant for the execution package.
 */
package com.intellij.kubernetes.view.execution

const val LOCALHOST = "localhost"
