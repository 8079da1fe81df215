package com.intellij.kubernetes.helm.model

import com.intellij.kubernetes.helm.model.spec.Definition

/**
 * The Helm schema of one chart apiVersion: the objects of chart files (Chart, Requirements,
 * Values, ...) and the template functions.
 */
interface HelmModel {
  val apiVersion: String

  val objectSchemas: Map<String, Definition>

  val functions: Map<String, Definition>
}
