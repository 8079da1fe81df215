package com.intellij.clouds.kubernetes.db

import com.intellij.openapi.actionSystem.ActionManager

/**
 * Context combo box model in which the "add" entry starts an action and never becomes the
 * selection.
 */
class PortForwardingContextModel: KubernetesContextComboBoxModel() {
  override fun setSelectedItem(anItem: Any?) {
    when (anItem) {
      // choosing the "add" entry runs the add-contexts action instead of selecting it
      is KubernetesContextComboBoxModelItem.AddAction -> {
        // The action is looked up by id; a null result is passed to tryToExecute unchecked.
        val action = ActionManager.getInstance().getAction("Kubernetes.AddContexts")
        ActionManager.getInstance().tryToExecute(action, null, null, null, true)
      }
      else -> {
        super.setSelectedItem(anItem)
      }
    }
  }
}
