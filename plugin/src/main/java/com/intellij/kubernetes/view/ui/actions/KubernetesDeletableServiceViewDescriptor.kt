package com.intellij.kubernetes.view.ui.actions

import com.intellij.execution.services.ServiceViewDescriptor

/**
 * A node of the services view that the delete action can remove, e.g. a context.
 */
interface KubernetesDeletableServiceViewDescriptor : ServiceViewDescriptor {

  /**
   * The name of the node in the delete confirmation.
   */
  fun getDeletableName(): String
}
