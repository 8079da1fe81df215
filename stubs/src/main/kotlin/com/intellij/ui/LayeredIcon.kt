/* Stand-in for the IDE host: an icon made of layers painted over each other. */
package com.intellij.ui

import com.intellij.icons.AllIcons
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

open class LayeredIcon(layerCount: Int) : Icon {
  private val layers = arrayOfNulls<Icon>(layerCount)

  constructor(vararg icons: Icon) : this(icons.size) {
    icons.forEachIndexed { index, icon -> setIcon(icon, index) }
  }

  fun setIcon(icon: Icon?, layer: Int) {
    layers[layer] = icon
  }

  fun getIcon(layer: Int): Icon? = layers[layer]

  /**
   * Every layer is painted at the same x and y, while the IDE's LayeredIcon can also shift each
   * layer by its own offset.
   */
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    layers.forEach { it?.paintIcon(c, g, x, y) }
  }

  override fun getIconWidth(): Int = layers.maxOfOrNull { it?.iconWidth ?: 0 } ?: 0

  override fun getIconHeight(): Int = layers.maxOfOrNull { it?.iconHeight ?: 0 } ?: 0

  override fun toString(): String = "LayeredIcon(${layers.joinToString()})"

  companion object {
    @JvmField
    val ADD_WITH_DROPDOWN: Icon = LayeredIcon(AllIcons.General.Add, AllIcons.General.ArrowDown)

    @JvmStatic
    fun layeredIcon(icons: Array<Icon>): LayeredIcon = LayeredIcon(*icons)

    @JvmStatic
    fun layeredIcon(first: Icon, second: Icon): LayeredIcon = LayeredIcon(first, second)

    @JvmStatic
    fun layeredIcon(icons: () -> Array<Icon>): LayeredIcon = LayeredIcon(*icons())

    @JvmStatic
    fun create(backgroundIcon: Icon?, foregroundIcon: Icon?): LayeredIcon =
      LayeredIcon(2).apply { setIcon(backgroundIcon, 0); setIcon(foregroundIcon, 1) }
  }
}
