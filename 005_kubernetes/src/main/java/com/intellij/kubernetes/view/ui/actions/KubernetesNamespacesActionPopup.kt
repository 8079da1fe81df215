/*
 * Runs a popup of namespace actions in which a mouse click on the star at the right of a namespace
 * row adds that namespace to, or removes it from, the persisted favorites instead of running the
 * action. The inner Renderer builds each row as icon, text and a star label, and picks the star
 * for each row from the stored favorites when it paints. On a click, handleSelect asks the
 * renderer to lay out the clicked cell again and hit-test the point. On a hit it stores the new
 * set and repaints, so the renderer shows the change.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiGlobalPersistence
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.ui.ErrorLabel
import com.intellij.ui.ExpandedItemListCellRendererWrapper
import com.intellij.ui.components.panels.OpaquePanel
import com.intellij.ui.popup.ActionPopupOptions
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.ui.popup.list.PopupListElementRenderer
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.CurrentTheme.ActionsList
import java.awt.BorderLayout
import java.awt.Point
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * Namespaces popup where clicking the star icon of a namespace toggles it as a favorite instead of selecting it
 */
class KubernetesNamespacesActionPopup(
  event: AnActionEvent,
  title: String?,
  actionGroup: ActionGroup,
  popupOptions: ActionPopupOptions = ActionPopupOptions.empty()) : PopupFactoryImpl.ActionGroupPopup(
    null, title, actionGroup,
    event.dataContext,
    ActionPlaces.getActionGroupPopupPlace(event.place), PresentationFactory(), popupOptions, null) {

  override fun handleSelect(handleFinalChoices: Boolean, e: InputEvent?) {
    val action = (list.selectedValue as? PopupFactoryImpl.ActionItem)?.action
    // Only mouse clicks on a namespace row other than the all-namespaces entry can toggle a
    // favorite; keyboard selection and clicks elsewhere in a row fall through to normal selection.
    // The cast expects the list renderer to be an ExpandedItemListCellRendererWrapper around this
    // popup's Renderer.
    if (action is KubernetesNamespaceAction
        && action.namespace != "Kubernetes.All.Namespaces.Label"
        && e is MouseEvent
        && (list.cellRenderer as ExpandedItemListCellRendererWrapper<*>).wrappee.let { it as Renderer }.isFavoriteIconAt(e.point)) {
          val persistence = KubernetesApiGlobalPersistence.instance
          // Toggles on a copy of the set, because remove returns false when the namespace was
          // absent. For example, {a, b} with b clicked becomes {a}, and with c clicked becomes {a,
          // b, c}; the whole set is then assigned back.
          val favorites = persistence.favoriteNamespaces
            .toMutableSet()
            .apply { if (!remove(action.namespace)) add(action.namespace) }
          persistence.favoriteNamespaces = favorites
          // The popup stays open, and the repaint makes customizeComponent read the favorites
          // again and redraw the star.
          list.repaint()
        }
    else {
      super.handleSelect(handleFinalChoices, e)
    }
  }

  override fun getListElementRenderer(): ListCellRenderer<*> {
    return Renderer()
  }

  private inner class Renderer : PopupListElementRenderer<Any?>(this@KubernetesNamespacesActionPopup) {

    /**
     * Set in createItemComponent, which has to run before customizeComponent reads it.
     */
    private lateinit var favoriteLabel: FavoriteLabel

    override fun createItemComponent(): JComponent {
      createLabel()
      myTextLabel = ErrorLabel().apply { isOpaque = true; border = JBUI.Borders.empty(1) }
      favoriteLabel = FavoriteLabel()
      return layoutComponent(OpaquePanel(BorderLayout()).apply {
        add(myIconLabel, BorderLayout.WEST)
        add(myTextLabel, BorderLayout.CENTER)
        add(favoriteLabel, BorderLayout.EAST)
      })
    }

    override fun createLabel() {
      super.createLabel()
      myIconLabel.border = JBUI.Borders.emptyRight(ActionsList.elementIconGap())
    }

    override fun customizeComponent(list: JList<out Any>, value: Any, isSelected: Boolean) {
      super.customizeComponent(list, value, isSelected)
      // A favorite shows a filled star. A non-favorite shows the hover star only while its row is
      // selected, and otherwise an empty 16-pixel icon that keeps the column width. Rows that are
      // not namespaces, and the all-namespaces entry, get no icon.
      favoriteLabel.icon = (value as PopupFactoryImpl.ActionItem).action.let {
        when {
          it !is KubernetesNamespaceAction -> null
          it.namespace == "Kubernetes.All.Namespaces.Label" -> null
          KubernetesApiGlobalPersistence.instance.favoriteNamespaces.contains(it.namespace) -> AllIcons.Nodes.Favorite
          isSelected -> AllIcons.Nodes.NotFavoriteOnHover
          else -> EmptyIcon.ICON_16
        }
      }
    }

    fun isFavoriteIconAt(point: Point): Boolean {
      // selected element being rendered
      val index = myPopup.list.locationToIndex(point)
      val bounds = myPopup.list.getCellBounds(index, index)
      // The renderer reuses one component for all rows, so it is filled again as selected, given
      // the cell's bounds and laid out. Only then do its children sit where they appear on screen,
      // which the hit test below depends on.
      val component = getListCellRendererComponent(myPopup.list, myPopup.list.selectedValue, index, true, true)
      component.bounds = bounds
      component.doLayout()
      // translate point to component relatively
      point.translate(-bounds.x, -bounds.y)
      // check if point hits the favorite label
      return (SwingUtilities.getDeepestComponentAt(component, point.x, point.y) is FavoriteLabel)
    }

    private inner class FavoriteLabel : JLabel() {
      init {
        border = JBUI.Borders.emptyLeft(ActionsList.elementIconGap())
      }
    }
  }

}
