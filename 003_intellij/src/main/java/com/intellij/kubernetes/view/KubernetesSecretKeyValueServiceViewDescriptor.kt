/*
 * Shows one key of a Kubernetes secret in the service view while keeping its value hidden until
 * asked for. The content pane is only a link. Clicking it calls showValue, which wraps the
 * component from createViewer in a focusable popup laid over that link. The key, value, apiModel,
 * resource and mapper are all handed to the key-value base descriptor.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.ActionLink
import io.kubernetes.client.openapi.models.V1Secret
import java.awt.Point
import javax.swing.JComponent
import javax.swing.SwingConstants

class KubernetesSecretKeyValueServiceViewDescriptor(key: String,
                                                    value: String?,
                                                    apiModel: KubernetesApiModel,
                                                    parentDisposable: Disposable,
                                                    secret: V1Secret,
                                                    mapper: KubernetesResourceMapper<V1Secret, *>)
  : KubernetesKeyValueServiceViewDescriptor<V1Secret>(key, value, null, apiModel, parentDisposable, secret, mapper) {

  override fun createContent(): JComponent {
    // The link is the whole content. The value text never appears in the view until the user
    // clicks it.
    val showValueLink = ActionLink(
        KubernetesBundle.message("KubernetesSecretKeyValueServiceViewDescriptor.showValue.text")) {
      showValue()
    }
    showValueLink.horizontalAlignment = SwingConstants.CENTER
    showValueLink.isRolloverEnabled = false
    return showValueLink
  }

  internal fun showValue() {
    val viewer = createViewer()

    // Focus is requested and the viewer is registered as focus owner so that typing goes straight
    // to it. setMayBeParent lets the popup host popups of its own.
    val popup =
        JBPopupFactory.getInstance()
            .createComponentPopupBuilder(viewer, viewer)
            .setRequestFocus(true)
            .setProject(apiModel.project)
            .setFocusOwners(arrayOf(viewer))
            .setMayBeParent(true).createPopup()

    // The size is copied from content, so content must already be built. The popup then covers
    // exactly the link's area.
    popup.size = content.size
    // Actions run inside the popup look up the selection here and see this descriptor.
    // SELECTED_ITEM gets it alone, SELECTED_ITEMS gets a one-element array, and any other key gets
    // null.
    popup.setDataProvider { dataId ->
      when {
        PlatformDataKeys.SELECTED_ITEM.`is`(dataId) -> this
        PlatformDataKeys.SELECTED_ITEMS.`is`(dataId) -> arrayOf(this)
        else -> null
      }
    }
    // Anchoring at the content's top-left corner places the popup directly over the link.
    popup.show(RelativePoint(content, Point(0, 0)))
  }
}
