/*
 * One node of the Helm spec as read from JSON, where definitions nests child nodes by name to form
 * a tree.
 */
package com.intellij.kubernetes.helm.model.spec

data class Definition(
  val name: String,
  val description: String?,
  val hiddenForTemplates: Boolean = false,
  val deprecated: Boolean = false,
  val required: Boolean = false,
  val overridable: Boolean = false,
  val anyNames: Boolean = false,
  val renameable: Boolean?,
  val isFunction: Boolean = false,
  val isSequence: Boolean = false,
  val valueContainer: String?,
  val type: String?,
  val metatype: String?,
  val definitions: Map<String, Definition>?
)
