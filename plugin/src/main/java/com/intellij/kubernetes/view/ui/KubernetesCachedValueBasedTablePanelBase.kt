/*
 * Table panel base that wires a Kubernetes resource table to its actions. Enter or a double click
 * runs the YAML view action for this panel. A vertical toolbar on the east side offers the
 * resource actions plus any subclass actions. Speed search filters the rows. The place name comes
 * from the mapper's entity resource and is also part of the toolbar's place string.
 */
package com.intellij.kubernetes.view.ui

import com.intellij.kubernetes.view.KubernetesCachedValueBasedServiceViewContributorBase
import com.intellij.kubernetes.view.ui.actions.KubernetesViewYAMLAction
import com.intellij.kubernetes.view.ui.actions.createResourceActionsGroup
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SideBorder
import com.intellij.ui.TableSpeedSearch
import io.kubernetes.client.common.KubernetesListObject
import io.kubernetes.client.common.KubernetesObject
import java.awt.BorderLayout
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.KeyStroke

abstract class KubernetesCachedValueBasedTablePanelBase<T: KubernetesObject, L: KubernetesListObject>
	(contributor: KubernetesCachedValueBasedServiceViewContributorBase<T, L, *>, table: KubernetesTable)
	: KubernetesTableBasedPanel(contributor) {

	private val placeName = contributor.mapper.entity.resource

	final override fun getPlaceName() = placeName

	init {
		// Lets the mapper set what the table shows when it has no rows.
		contributor.mapper.customizeEmptyText(contributor.apiModel, table.emptyText)

		table.registerKeyboardAction(
			{ KubernetesViewYAMLAction.perform(this, it as? InputEvent) },
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			JComponent.WHEN_FOCUSED)
		object : DoubleClickListener() {
			// The let { true } reports the double click as handled whatever the action returns.
			override fun onDoubleClick(event: MouseEvent): Boolean = KubernetesViewYAMLAction.perform(this@KubernetesCachedValueBasedTablePanelBase, event).let { true }
		}.installOn(table)

		val actions = object : ActionGroup() {
			// The group is rebuilt on every call, so overrides of getActions may return different
			// groups over time.
			override fun getChildren(e: AnActionEvent?): Array<AnAction> = DefaultActionGroup()
				.apply {
					addAll(createRowIndependentActions())
					getActions()?.let { addAll(it) }
				}
				.childActionsOrStubs
		}
		val toolbar = ActionManager.getInstance().createActionToolbar("${KubernetesCachedValueBasedTablePanelBase::class.java.simpleName}#$placeName#Toolbar", actions, false)
		// The toolbar's target is this panel rather than the table.
		toolbar.targetComponent = this
		addTable(table, actions)

		// Filtering mode hides rows that do not match instead of only moving the selection to a
		// match.
		TableSpeedSearch.installOn(table).isFilteringMode = true

		toolbar.component.border = IdeBorderFactory.createBorder(SideBorder.LEFT)
		add(toolbar.component, BorderLayout.EAST)
	}

	protected open fun createRowIndependentActions(): DefaultActionGroup = createResourceActionsGroup()

	protected open fun getActions(): ActionGroup? = null
}
