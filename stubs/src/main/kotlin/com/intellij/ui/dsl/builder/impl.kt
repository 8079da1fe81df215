/* Stand-in for the IDE host: the implementation of the Kotlin UI DSL on plain Swing panels. */
package com.intellij.ui.dsl.builder

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.ValidationInfoBuilder
import java.awt.BorderLayout
import java.awt.Component
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import java.awt.event.ItemEvent
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.ComboBoxModel
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator
import javax.swing.ListCellRenderer
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** Builds a panel with the Kotlin UI DSL. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  // Rows are stacked in a vertical BoxLayout with one FlowLayout per row. Unlike the IDE's grid
  // layout, columns do not line up across rows.
  val dialogPanel = DialogPanel(layout = BorderLayout())
  val content = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  PanelImpl(dialogPanel, content).init()
  dialogPanel.add(content, BorderLayout.CENTER)
  return dialogPanel
}

internal fun commentPane(text: String): JEditorPane = JEditorPane("text/html", text).apply {
  isEditable = false
  isOpaque = false
  border = null
}

internal class PanelImpl(val dialogPanel: DialogPanel, val container: JPanel) : Panel, RowsRange {
  private fun newRowPanel(): JPanel = JPanel(FlowLayout(FlowLayout.LEFT, 4, 2)).also {
    it.alignmentX = Component.LEFT_ALIGNMENT
    container.add(it)
  }

  private fun nested(indent: Boolean = false): PanelImpl {
    val child = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      alignmentX = Component.LEFT_ALIGNMENT
      if (indent) border = BorderFactory.createEmptyBorder(0, 20, 0, 0)
    }
    container.add(child)
    return PanelImpl(dialogPanel, child)
  }

  override fun row(label: String?, init: Row.() -> Unit): Row {
    val row = RowImpl(dialogPanel, newRowPanel())
    if (label != null) row.addLabel(label)
    row.init()
    return row
  }

  override fun panel(init: Panel.() -> Unit): Panel = nested().also { it.init() }

  override fun rowsRange(init: Panel.() -> Unit): RowsRange = nested().also { it.init() }

  override fun indent(init: Panel.() -> Unit): RowsRange = nested(indent = true).also { it.init() }

  /**
   * The indent flag is ignored here, whereas in the IDE it indents the group's content.
   */
  override fun group(title: String?, indent: Boolean, init: Panel.() -> Unit): Row {
    val row = RowImpl(dialogPanel, newRowPanel().apply { layout = BorderLayout() })
    val child = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    if (title != null) child.border = BorderFactory.createTitledBorder(title)
    row.rowPanel.add(child, BorderLayout.CENTER)
    PanelImpl(dialogPanel, child).init()
    return row
  }

  override fun collapsibleGroup(title: String, indent: Boolean, init: Panel.() -> Unit): CollapsibleRow {
    val row = CollapsibleRowImpl(dialogPanel, newRowPanel().apply { layout = BorderLayout() }, title)
    val child = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    row.content = child
    row.rowPanel.add(child, BorderLayout.CENTER)
    PanelImpl(dialogPanel, child).init()
    row.expanded = false
    return row
  }

  override fun separator(): Row {
    val row = RowImpl(dialogPanel, newRowPanel().apply { layout = BorderLayout() })
    row.rowPanel.add(JSeparator(), BorderLayout.CENTER)
    return row
  }

  override fun customize(customGaps: UnscaledGaps): Panel {
    container.border = BorderFactory.createEmptyBorder(customGaps.top, customGaps.left, customGaps.bottom, customGaps.right)
    return this
  }

  /**
   * Alignment has no effect in this stub. In the IDE it places the panel within its cell.
   */
  override fun align(align: Align): Panel = this

  override fun visible(isVisible: Boolean): PanelImpl {
    container.isVisible = isVisible
    return this
  }

  override fun enabled(isEnabled: Boolean): PanelImpl {
    setEnabledDeep(container, isEnabled)
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): PanelImpl {
    enabled(predicate())
    predicate.addListener { enabled(it) }
    return this
  }

  override fun onApply(callback: () -> Unit): Panel {
    dialogPanel.applyCallbacks += callback
    return this
  }

  override fun onReset(callback: () -> Unit): Panel {
    dialogPanel.resetCallbacks += callback
    return this
  }

  override fun onIsModified(callback: () -> Boolean): Panel {
    dialogPanel.isModifiedCallbacks += callback
    return this
  }
}

internal fun setEnabledDeep(component: Component, enabled: Boolean) {
  component.isEnabled = enabled
  if (component is java.awt.Container) component.components.forEach { setEnabledDeep(it, enabled) }
}

internal open class RowImpl(val dialogPanel: DialogPanel, val rowPanel: JPanel) : Row {
  var rowLayout: RowLayout = RowLayout.LABEL_ALIGNED
  var label: JLabel? = null

  fun addLabel(text: String) {
    if (text.isEmpty()) return
    label = JBLabel(text).also { rowPanel.add(it) }
  }

  /**
   * The stored value does not change how the row is laid out here, unlike in the IDE.
   */
  override fun layout(rowLayout: RowLayout): Row {
    this.rowLayout = rowLayout
    return this
  }

  /**
   * This does nothing here. In the IDE it lets the row grow vertically with the panel.
   */
  override fun resizableRow(): Row = this

  /**
   * maxLineLength is ignored here, while the IDE wraps the comment to that width.
   */
  override fun rowComment(comment: String, maxLineLength: Int): Row {
    rowPanel.add(commentPane(comment))
    return this
  }

  /**
   * bottomGap adds no space here, unlike in the IDE.
   */
  override fun bottomGap(bottomGap: BottomGap): Row = this

  override fun visible(isVisible: Boolean): Row {
    rowPanel.isVisible = isVisible
    return this
  }

  override fun enabled(isEnabled: Boolean): Row {
    setEnabledDeep(rowPanel, isEnabled)
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Row {
    enabled(predicate())
    predicate.addListener { enabled(it) }
    return this
  }

  override fun <T : JComponent> cell(component: T): Cell<T> {
    rowPanel.add(component)
    return CellImpl(dialogPanel, rowPanel, component, component)
  }

  override fun <T : JComponent> scrollCell(component: T): Cell<T> {
    val scrollPane = JBScrollPane(component)
    rowPanel.add(scrollPane)
    return CellImpl(dialogPanel, rowPanel, component, scrollPane)
  }

  override fun panel(init: Panel.() -> Unit): Panel {
    val child = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
    rowPanel.add(child)
    return PanelImpl(dialogPanel, child).also { it.init() }
  }

  override fun label(text: String): Cell<JLabel> = cell(JBLabel(text))

  /**
   * maxLineLength is ignored for text and comment here as well.
   */
  override fun text(text: String, maxLineLength: Int): Cell<JEditorPane> = cell(commentPane(text))

  override fun comment(comment: String, maxLineLength: Int): Cell<JEditorPane> = cell(commentPane(comment))

  override fun icon(icon: Icon): Cell<JLabel> = cell(JBLabel(icon))

  override fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  override fun button(text: String, actionListener: (event: ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  override fun button(text: String, action: AnAction, actionPlace: String): Cell<JButton> {
    val button = JButton(text)
    button.addActionListener { ActionUtil.invokeAction(action, DataManager.getInstance().getDataContext(button), actionPlace, null, null) }
    return cell(button)
  }

  override fun link(text: String, action: (ActionEvent) -> Unit): Cell<ActionLink> = cell(ActionLink(text) { action(it) })

  override fun textField(): Cell<JBTextField> = cell(JBTextField())

  override fun expandableTextField(): Cell<ExpandableTextField> = cell(ExpandableTextField())

  override fun textArea(): Cell<JBTextArea> = cell(JBTextArea())

  override fun passwordField(): Cell<JBPasswordField> = cell(JBPasswordField())

  override fun <T> comboBox(model: ComboBoxModel<T>, renderer: ListCellRenderer<in T?>?): Cell<ComboBox<T>> {
    val comboBox = ComboBox(model)
    if (renderer != null) {
      @Suppress("UNCHECKED_CAST")
      comboBox.renderer = renderer as ListCellRenderer<in T>
    }
    return cell(comboBox)
  }

  override fun <T> comboBox(items: Collection<T>, renderer: ListCellRenderer<in T?>?): Cell<ComboBox<T>> {
    val model = DefaultComboBoxModel<T>()
    items.forEach { model.addElement(it) }
    return comboBox(model, renderer)
  }
}

internal class CollapsibleRowImpl(dialogPanel: DialogPanel, rowPanel: JPanel, title: String) : RowImpl(dialogPanel, rowPanel), CollapsibleRow {
  private val listeners = mutableListOf<(Boolean) -> Unit>()
  private val toggle = JButton(title)
  var content: JComponent? = null

  init {
    rowPanel.add(toggle, BorderLayout.NORTH)
    toggle.addActionListener { expanded = !expanded }
  }

  override var expanded: Boolean = true
    set(value) {
      field = value
      content?.isVisible = value
      listeners.forEach { it(value) }
    }
}

internal class CellImpl<T : JComponent>(
  private val dialogPanel: DialogPanel,
  private val rowPanel: JPanel,
  override val component: T,
  private val viewComponent: JComponent,
) : Cell<T> {
  override var labelComponent: JLabel? = null
  private var commentComponent: JComponent? = null

  /**
   * align, resizableColumn and gap do nothing here. In the IDE they set the cell's alignment,
   * growth and spacing in the grid.
   */
  override fun align(align: Align): Cell<T> = this

  override fun resizableColumn(): Cell<T> = this

  override fun gap(rightGap: RightGap): Cell<T> = this

  /**
   * The position argument is ignored: a TOP label is still inserted just before the component in
   * the row, whereas the IDE places it above.
   */
  override fun label(label: String, position: LabelPosition): Cell<T> {
    val jLabel = JBLabel(label)
    jLabel.labelFor = component
    val index = rowPanel.components.indexOf(viewComponent)
    rowPanel.add(jLabel, if (index < 0) -1 else index)
    labelComponent = jLabel
    return this
  }

  override fun comment(comment: String?, maxLineLength: Int): Cell<T> {
    commentComponent?.let { rowPanel.remove(it) }
    commentComponent = comment?.let { commentPane(it) }?.also { rowPanel.add(it) }
    return this
  }

  override fun focused(): Cell<T> {
    dialogPanel.preferredFocusedComponent = component
    return this
  }

  override fun visible(isVisible: Boolean): Cell<T> {
    viewComponent.isVisible = isVisible
    labelComponent?.isVisible = isVisible
    commentComponent?.isVisible = isVisible
    return this
  }

  override fun enabled(isEnabled: Boolean): Cell<T> {
    component.isEnabled = isEnabled
    viewComponent.isEnabled = isEnabled
    labelComponent?.isEnabled = isEnabled
    return this
  }

  override fun enabledIf(predicate: ComponentPredicate): Cell<T> {
    enabled(predicate())
    predicate.addListener { enabled(it) }
    return this
  }

  override fun accessibleName(name: String): Cell<T> {
    component.accessibleContext?.accessibleName = name
    return this
  }

  override fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }

  override fun validationOnApply(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> {
    dialogPanel.validationsOnApply += { ValidationInfoBuilder(component).callback(component) }
    return this
  }

  override fun validationOnInput(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> {
    val validation = { ValidationInfoBuilder(component).callback(component) }
    dialogPanel.validationsOnInput += validation
    dialogPanel.validationsOnApply += validation
    return this
  }

  override fun validationRequestor(validationRequestor: (() -> Unit) -> Unit): Cell<T> {
    validationRequestor { dialogPanel.validateInput() }
    return this
  }

  override fun onApply(callback: () -> Unit): Cell<T> {
    dialogPanel.applyCallbacks += callback
    return this
  }

  override fun onReset(callback: () -> Unit): Cell<T> {
    dialogPanel.resetCallbacks += callback
    return this
  }

  override fun onIsModified(callback: () -> Boolean): Cell<T> {
    dialogPanel.isModifiedCallbacks += callback
    return this
  }

  override fun onChanged(listener: (T) -> Unit): Cell<T> {
    when (val c = component) {
      is JTextComponent -> c.document.addDocumentListener(object : DocumentListener {
        override fun insertUpdate(e: DocumentEvent) = listener(component)
        override fun removeUpdate(e: DocumentEvent) = listener(component)
        override fun changedUpdate(e: DocumentEvent) = listener(component)
      })
      is JComboBox<*> -> c.addItemListener { if (it.stateChange == ItemEvent.SELECTED) listener(component) }
      is AbstractButton -> c.addItemListener { listener(component) }
      else -> c.addPropertyChangeListener { listener(component) }
    }
    return this
  }
}
