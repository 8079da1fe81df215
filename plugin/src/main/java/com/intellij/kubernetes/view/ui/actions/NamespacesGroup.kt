/*
 * Holds the namespace entries of a popup menu and rebuilds them on demand. updateChildren replaces
 * the children with optional customize and "all namespaces" actions, each followed by a separator,
 * then one KubernetesNamespaceAction per namespace with favorites first. actionPerformed opens a
 * custom popup whose renderer adds a star label at the right edge of each namespace row. A mouse
 * click on that star toggles the namespace in the globally persisted favorites instead of
 * selecting it. Favorites are read from KubernetesApiGlobalPersistence both for sorting and for
 * rendering.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.api.KubernetesApiGlobalPersistence
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.ui.ErrorLabel
import com.intellij.ui.ExpandedItemListCellRendererWrapper
import com.intellij.ui.components.panels.OpaquePanel
import com.intellij.ui.popup.PopupFactoryImpl.ActionGroupPopup
import com.intellij.ui.popup.PopupFactoryImpl.ActionItem
import com.intellij.ui.popup.list.PopupListElementRenderer
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Point
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

@Suppress("Duplicates")
internal class NamespacesGroup : DefaultActionGroup() {

  /**
   * Synchronized so that two rebuilds cannot interleave their removeAll and add calls.
   */
  @Synchronized
  fun updateChildren(namespaces: Set<String>,
                     fromCluster: Boolean,
                     showAllNamespace: Boolean,
                     afterSelectCallback: (KubernetesApiModel, String) -> Unit) {
    // The current namespaces are collected into a set, so the comparison below ignores item order.
    val existingNamespaces = childActionsOrStubs
      .asSequence()
      .filterIsInstance<KubernetesNamespaceAction>()
      .map { nsAction -> nsAction.namespace }
      .toSortedSet()
    val actionManager = ActionManager.getInstance()
    val customizeAction = actionManager.getAction("Kubernetes.CustomizeNamespaces")
    val allNamespacesAction = actionManager.getAction("Kubernetes.AllNamespaces")
    // the customize action is present only when namespaces don't come from the cluster
    if ((existingNamespaces == namespaces)
        && (fromCluster != childActionsOrStubs.contains(customizeAction))
        && (showAllNamespace == childActionsOrStubs.contains(allNamespacesAction))) return
    removeAll()
    if (!fromCluster) {
      add(customizeAction)
      add(Separator.create())
    }
    if (showAllNamespace) {
      add(allNamespacesAction)
      add(Separator.create())
    }

    val favorites = KubernetesApiGlobalPersistence.getInstance().favoriteNamespaces
    // Sorting is descending on the boolean, so favorites come first, with natural order inside
    // each group. For example, favorites {prod} and namespaces {dev, prod, alpha} give prod,
    // alpha, dev.
    val comparator = compareByDescending<String> { it in favorites }.thenComparing(naturalOrder())
    namespaces.sortedWith(comparator).forEach { namespace -> add(KubernetesNamespaceAction(namespace, afterSelectCallback)) }
  }

  override fun actionPerformed(e: AnActionEvent) {
    Popup(e).show(e)
  }

  private inner class Popup(event: AnActionEvent) : ActionGroupPopup(
    /* title = */ event.presentation.text,
    /* actionGroup = */ this@NamespacesGroup,
    /* dataContext = */ event.dataContext,
    /* showNumbers = */ false,
    /* useAlphaAsNumbers = */ false,
    /* showDisabledActions = */ false,
    /* honorActionMnemonics = */ false,
    /* preselectActionCondition = */ null,
    /* maxRowCount = */ -1,
    /* actionPlaceChecker =*/ null,
    /* place = */ ActionPlaces.getActionGroupPopupPlace(event.place)) {

    /**
     * Only mouse clicks on namespace rows are tested for the star. Keyboard selection and other
     * rows take the normal selection path.
     */
    override fun handleSelect(handleFinalChoices: Boolean, e: InputEvent?) {
      val actionItem = list.selectedValue as? ActionItem
      val action = actionItem?.action
      if ((action is KubernetesNamespaceAction) && (e is MouseEvent)) {
        // Unwraps the list's renderer to reach the Renderer returned by getListElementRenderer.
        val renderer = (list.cellRenderer as ExpandedItemListCellRendererWrapper<*>).wrappee as Renderer
        if (renderer.isFavoriteIconAt(e.point)) {
          val appSettings = KubernetesApiGlobalPersistence.getInstance()
          val favorites = appSettings.favoriteNamespaces.toMutableSet()
          val namespace = action.namespace
          // remove returns false when the namespace is absent, so this single line toggles
          // membership. The new set is then written back to persistence.
          if (!favorites.remove(namespace)) favorites.add(namespace)
          appSettings.favoriteNamespaces = favorites
          // super.handleSelect is skipped here, so the popup stays open and only repaints the star
          // icons.
          list.repaint()
        }
        else {
          super.handleSelect(handleFinalChoices, e)
        }
      }
      else {
        super.handleSelect(handleFinalChoices, e)
      }
    }

    override fun getListElementRenderer(): ListCellRenderer<*> {
      return Renderer()
    }

    private inner class Renderer : PopupListElementRenderer<Any>(this@Popup) {

      private lateinit var favoriteLabel: FavoriteLabel

      /**
       * The row is laid out with the icon on the west, the text in the center and the favorite
       * star on the east.
       */
      override fun createItemComponent(): JComponent {
        createLabel()
        myTextLabel = ErrorLabel().apply {
          isOpaque = true
          border = JBUI.Borders.empty(1)
        }
        favoriteLabel = FavoriteLabel()
        val panel = OpaquePanel(BorderLayout()).apply {
          add(myIconLabel, BorderLayout.WEST)
          add(myTextLabel, BorderLayout.CENTER)
          add(favoriteLabel, BorderLayout.EAST)
        }
        return layoutComponent(panel)
      }

      override fun createLabel() {
        super.createLabel()
        myIconLabel.border = JBUI.Borders.emptyRight(JBUI.CurrentTheme.ActionsList.elementIconGap())
      }

      override fun customizeComponent(list: JList<out Any>, value: Any, isSelected: Boolean) {
        super.customizeComponent(list, value, isSelected)
        // Favorites show the filled icon, and a selected non-favorite shows the hover outline. Any
        // other namespace row gets an empty 16px icon that keeps the column width, while rows that
        // are not namespace actions get no icon.
        favoriteLabel.icon = run {
          val action = (value as ActionItem).action
          when {
            (action is KubernetesNamespaceAction) -> {
              val isFavorite = KubernetesApiGlobalPersistence.getInstance().favoriteNamespaces.contains(action.namespace)
              when {
                isFavorite -> AllIcons.Nodes.Favorite
                isSelected -> AllIcons.Nodes.NotFavoriteOnHover
                else -> EmptyIcon.ICON_16
              }
            }
            else -> null
          }
        }
      }

      /**
       * Renders a row component, sizes it to the cell at the clicked point and lays it out. It
       * then checks whether the deepest child under the point is the FavoriteLabel.
       */
      fun isFavoriteIconAt(point: Point): Boolean {
        val index = myPopup.list.locationToIndex(point)
        val bounds = myPopup.list.getCellBounds(index, index)
        val component = getListCellRendererComponent(
          myPopup.list,
          myPopup.list.selectedValue,
          index,
          true,
          true)
        component.bounds = bounds
        component.doLayout()
        // point comes relative to list/cell bounds, must be relative to component
        point.translate(-bounds.x, -bounds.y)
        return SwingUtilities.getDeepestComponentAt(component, point.x, point.y) is FavoriteLabel
      }

      private inner class FavoriteLabel : JLabel() {

        init {
          border = JBUI.Borders.emptyLeft(JBUI.CurrentTheme.ActionsList.elementIconGap())
        }
      }
    }
  }
}
