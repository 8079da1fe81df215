/*
 * Shows one key of a secret without putting its value in the view. The content is only a centred
 * link. Clicking the link opens a popup holding a viewer from createViewer. The popup takes the
 * size of the link component and is anchored at its top-left corner. It answers selected-item
 * queries with this descriptor, so actions run inside the popup still see this secret entry as
 * selected.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.ActionLink
import io.kubernetes.client.openapi.models.V1Secret
import java.awt.Point
import javax.swing.JComponent
import javax.swing.SwingConstants
import kotlinx.coroutines.CoroutineScope

class KubernetesSecretKeyValueServiceViewDescriptor(
  key: String,
  value: String?,
  apiModel: KubernetesApiModel,
  parentCoroutineScope: CoroutineScope,
  resource: V1Secret,
  mapper: KubernetesResourceMapper<V1Secret, *>,
) : KubernetesKeyValueServiceViewDescriptor<V1Secret>(key, value, null, apiModel, parentCoroutineScope, resource, mapper) {

  override fun createContent(): JComponent =
    ActionLink(KubernetesBundle.message("KubernetesSecretKeyValueServiceViewDescriptor.showValue.text")) { showValue() }.apply {
      horizontalAlignment = SwingConstants.CENTER
      isRolloverEnabled = false
    }

  /**
   * createViewer runs again on every click, so each popup holds a new viewer. That viewer is both
   * the popup content and its preferred focus target.
   */
  private fun showValue() {
    val viewer = createViewer()
    val builder = JBPopupFactory.getInstance().createComponentPopupBuilder(viewer, viewer)
      .setRequestFocus(true)
      .setProject(apiModel.project)
    builder
      .setFocusOwners(arrayOf(viewer))
      .setMayBeParent(true)
      .createPopup()
      .run {
        // Qualified with the descriptor because inside run the receiver is the popup, which has
        // its own content. Using the popup's content would size the popup to itself.
        setSize(this@KubernetesSecretKeyValueServiceViewDescriptor.content.size)
        // Only the two selection keys are answered. Any other data id returns null.
        setDataProvider { id ->
          when {
            PlatformDataKeys.SELECTED_ITEM.`is`(id) -> this@KubernetesSecretKeyValueServiceViewDescriptor
            PlatformDataKeys.SELECTED_ITEMS.`is`(id) -> arrayOf(this@KubernetesSecretKeyValueServiceViewDescriptor)
            else -> null
          }
        }
        // Point(0, 0) relative to the link puts the popup's top-left corner on the link's top-left
        // corner. Together with the size above, the popup covers the link exactly.
        show(RelativePoint(this@KubernetesSecretKeyValueServiceViewDescriptor.content, Point(0, 0)))
      }
  }
}
