package com.intellij.kubernetes.view.nodes

import com.intellij.openapi.util.registry.Registry

/**
 * The separate Kubernetes tool window is an experiment that is on while its registry key is set.
 */
internal fun shouldRunSeparateToolWindowExperiment(): Boolean =
  Registry.`is`("kubernetes.separate.tool.window.experiment")
