/* Stand-in for the IDE host: a list cell renderer that shows a text per value. */
package com.intellij.ui.dsl.listCellRenderer

import java.awt.Component
import javax.swing.DefaultListCellRenderer
import javax.swing.JList
import javax.swing.ListCellRenderer

fun <T> textListCellRenderer(nullValue: String? = "", textExtractor: (T) -> String?): ListCellRenderer<T?> =
  object : ListCellRenderer<T?> {
    private val delegate = DefaultListCellRenderer()
    override fun getListCellRendererComponent(list: JList<out T?>?, value: T?, index: Int, selected: Boolean, focused: Boolean): Component {
      val text = if (value == null) nullValue else textExtractor(value)
      return delegate.getListCellRendererComponent(list, text ?: "", index, selected, focused)
    }
  }
