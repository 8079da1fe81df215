/* Stand-in for the IDE host: a list with a text shown while it is empty. */
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import java.util.Collection;

public class JBList<E> extends JList<E> {
  private final StatusText emptyText = new StatusText(this) {
    @Override
    protected boolean isStatusVisible() { return getModel().getSize() == 0; }
  };

  public JBList() { }

  public JBList(@NotNull ListModel<E> dataModel) { super(dataModel); }

  @SafeVarargs
  public JBList(E @NotNull ... listData) { super(listData); }

  public JBList(@NotNull Collection<? extends E> items) { super(toModel(items)); }

  private static <E> DefaultListModel<E> toModel(Collection<? extends E> items) {
    DefaultListModel<E> model = new DefaultListModel<>();
    model.addAll(items);
    return model;
  }

  public @NotNull StatusText getEmptyText() { return emptyText; }
}
