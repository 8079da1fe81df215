/* Stand-in for the IDE host: the Kotlin UI DSL (panel { row { cell(...) } }). Panels are plain Swing panels,
   one row per line; cells keep their components; bindings really bind: DialogPanel.apply() writes the
   components' values to the bound properties, reset() reads them back, isModified() compares. */
package com.intellij.ui.dsl.builder

import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.ValidationInfoBuilder
import java.awt.event.ActionEvent
import javax.swing.ComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.ListCellRenderer

interface Panel {
  fun row(label: String? = null, init: Row.() -> Unit): Row

  fun panel(init: Panel.() -> Unit): Panel

  fun rowsRange(init: Panel.() -> Unit): RowsRange

  fun indent(init: Panel.() -> Unit): RowsRange

  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row

  fun collapsibleGroup(title: String, indent: Boolean = true, init: Panel.() -> Unit): CollapsibleRow

  fun separator(): Row

  fun customize(customGaps: UnscaledGaps): Panel

  fun align(align: Align): Panel

  fun visible(isVisible: Boolean): Panel

  fun enabled(isEnabled: Boolean): Panel

  fun enabledIf(predicate: ComponentPredicate): Panel

  fun onApply(callback: () -> Unit): Panel

  fun onReset(callback: () -> Unit): Panel

  fun onIsModified(callback: () -> Boolean): Panel
}

interface RowsRange {
  fun visible(isVisible: Boolean): RowsRange

  fun enabled(isEnabled: Boolean): RowsRange

  fun enabledIf(predicate: ComponentPredicate): RowsRange
}

interface Row {
  fun layout(rowLayout: RowLayout): Row

  fun resizableRow(): Row

  fun rowComment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH): Row

  fun bottomGap(bottomGap: BottomGap): Row

  fun visible(isVisible: Boolean): Row

  fun enabled(isEnabled: Boolean): Row

  fun enabledIf(predicate: ComponentPredicate): Row

  fun <T : JComponent> cell(component: T): Cell<T>

  fun <T : JComponent> scrollCell(component: T): Cell<T>

  fun panel(init: Panel.() -> Unit): Panel

  fun label(text: String): Cell<JLabel>

  fun text(text: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH): Cell<JEditorPane>

  fun comment(comment: String, maxLineLength: Int = DEFAULT_COMMENT_WIDTH): Cell<JEditorPane>

  fun icon(icon: Icon): Cell<JLabel>

  fun checkBox(text: String): Cell<JBCheckBox>

  fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton>

  fun button(text: String, action: AnAction, actionPlace: String = ActionPlaces.UNKNOWN): Cell<JButton>

  fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink>

  fun textField(): Cell<JBTextField>

  fun expandableTextField(): Cell<ExpandableTextField>

  fun textArea(): Cell<JBTextArea>

  fun passwordField(): Cell<JBPasswordField>

  fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>>

  fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>? = null): Cell<ComboBox<T>>
}

/**
 * The IDE's CollapsibleRow also has addExpandedListener, but this stub declares only expanded, so
 * outside code cannot listen for toggles.
 */
interface CollapsibleRow : Row {
  var expanded: Boolean
}

interface Cell<out T : JComponent> {
  val component: T

  /** The label set with [label], if any. */
  val labelComponent: JLabel?

  fun align(align: Align): Cell<T>

  fun resizableColumn(): Cell<T>

  fun gap(rightGap: RightGap): Cell<T>

  fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T>

  fun comment(comment: String?, maxLineLength: Int = DEFAULT_COMMENT_WIDTH): Cell<T>

  fun focused(): Cell<T>

  fun visible(isVisible: Boolean): Cell<T>

  fun enabled(isEnabled: Boolean): Cell<T>

  fun enabledIf(predicate: ComponentPredicate): Cell<T>

  fun accessibleName(name: String): Cell<T>

  fun applyToComponent(task: T.() -> Unit): Cell<T>

  fun validationOnApply(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T>

  fun validationOnInput(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T>

  /** [validationRequestor] gets a function that validates the panel's input again; it calls it when it wants. */
  fun validationRequestor(validationRequestor: (() -> Unit) -> Unit): Cell<T>

  fun onApply(callback: () -> Unit): Cell<T>

  fun onReset(callback: () -> Unit): Cell<T>

  fun onIsModified(callback: () -> Boolean): Cell<T>

  /** Calls [listener] when the component's value changes (text, selection, item). */
  fun onChanged(listener: (T) -> Unit): Cell<T>
}
