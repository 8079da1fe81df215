/*
 * Binds one nullable string setting to a UI component plus a "set as global" checkbox that decides
 * whether the value lives in global or project settings. Callers pass lambdas to read and write
 * the component and a property reference that selects the same field on either settings object.
 * Reset chooses project mode when a project value exists and global mode otherwise. Apply in
 * global mode clears the project value and writes the global one. Ticking the checkbox may ask the
 * user what to do with the current text, and switches the empty-text hint between the global
 * default and a project hint that names the inherited global value.
 */
package com.intellij.kubernetes.view.ui.settings

import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.api.settings.KubernetesApiSettings
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.GridBag
import org.jetbrains.annotations.Nls
import java.awt.Component
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty1

internal class KubernetesStringSetting<T : Component>(
  val component: T,
  setAsGlobalCheckboxText: @Nls String,
  private val getValue: (T) -> String?,
  private val setValue: (T, String?) -> Unit,
  private val stateProperty: KMutableProperty1<KubernetesApiSettings<*>, String?>,
  private val project: Project,
  private val getResetProjectValueMessage: () -> @Nls String,
  private val getResetProjectValueTitle: () -> @Nls String,
  private val setEmptyText: (T, String) -> Unit,
  private val getGlobalEmptyText: () -> String,
  private val getProjectEmptyText: (String) -> @Nls String,
  private val getComponentLabelText: () -> @Nls String
) {

  private val setAsGlobalCheckbox: JBCheckBox = JBCheckBox(setAsGlobalCheckboxText)
    .also { setAsGlobalCheckbox ->
      setAsGlobalCheckbox.addActionListener {
        onSetAsGlobalCheckboxStateChanged()
      }
    }

  private fun getValue(): String? {
    return getValue(component)
  }

  private fun setValue(value: String?) {
    setValue(component, value)
  }

  private fun getGlobalValue(): String? {
    return stateProperty(KubernetesApiGlobalSettings.getInstance())
  }

  private fun setGlobalValue(value: String?) {
    stateProperty.set(KubernetesApiGlobalSettings.getInstance(), value)
  }

  private fun getProjectValue(): String? {
    return stateProperty(KubernetesApiProjectSettings.getInstance(project))
  }

  private fun setProjectValue(value: String?) {
    stateProperty.set(KubernetesApiProjectSettings.getInstance(project), value)
  }

  private fun onSetAsGlobalCheckboxStateChanged() {
    if (isSetAsGlobal()) {
      val actualGlobalValue = getGlobalValue()
      // Asks only when the field differs from the stored global value; for example, field
      // "/bin/sh" with global null triggers the dialog.
      if (actualGlobalValue != getValue()) {
        // There is no branch for YES, so it falls through and keeps the field's text as the new
        // global value. NO replaces the text with the global value. CANCEL unticks the box and
        // returns before the hint changes.
        when (Messages.showYesNoCancelDialog(
          component,
          getResetProjectValueMessage(),
          getResetProjectValueTitle(),
          KubernetesBundle.message("KubernetesStringSetting.resetProjectValue.yes"),
          KubernetesBundle.message("KubernetesStringSetting.resetProjectValue.no"),
          Messages.getCancelButton(),
          null
        )) {
          Messages.NO -> {
            setValue(actualGlobalValue)
          }
          Messages.CANCEL -> {
            setAsGlobalCheckbox.isSelected = false
            return
          }
        }
      }
      setEmptyText(component, getGlobalEmptyText())
    } else {
      setEmptyText(component, getProjectEmptyText())
    }
  }

  private fun getProjectEmptyText(): String {
    val globalValue = getGlobalValue()
    // The project hint shows the stored global value, or the global default hint when no global
    // value is stored.
    return getProjectEmptyText(globalValue ?: getGlobalEmptyText())
  }

  fun addTo(panel: JPanel, gridBag: GridBag) {
    add(panel, getComponentLabelText(), component, gridBag)
    panel.add(setAsGlobalCheckbox, gridBag.nextLine().next().next())
  }

  fun getActualValue(): String? {
    // In project mode an empty field inherits the global value; in global mode the field's value
    // is taken as it is, even null.
    return if (isSetAsGlobal()) {
      getValue()
    } else {
      getValue() ?: getGlobalValue()
    }
  }

  private fun isSetAsGlobal(): Boolean = setAsGlobalCheckbox.isSelected

  fun isModified(): Boolean {
    return if (isSetAsGlobal()) {
      // In global mode a leftover project value counts as a change, because apply will clear it.
      getProjectValue() != null || getGlobalValue() != getValue()
    } else {
      getProjectValue() != getValue()
    }
  }

  fun apply() {
    if (isSetAsGlobal()) {
      // Clearing the project value makes the next reset pick global mode.
      setProjectValue(null)
      setGlobalValue(getValue())
    } else {
      setProjectValue(getValue())
    }
  }

  fun reset() {
    // A non-null project value wins: project "zsh" puts the field in project mode with the box
    // unticked, while null loads the global value with the box ticked.
    getProjectValue()?.let {
      reset(it, getProjectEmptyText(), false)
    } ?: run {
      reset(getGlobalValue(), getGlobalEmptyText(), true)
    }
  }

  private fun reset(valueToSet: String?, emptyText: String, setAsGlobal: Boolean) {
    setValue(valueToSet)
    setEmptyText(component, emptyText)
    setAsGlobalCheckbox.isSelected = setAsGlobal
  }

}
