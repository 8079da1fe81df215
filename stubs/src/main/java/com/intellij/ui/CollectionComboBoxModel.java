/* Stand-in for the IDE host: a combo box model over a list. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements MutableComboBoxModel<T> {
  private final List<T> items;
  private Object selected;

  public CollectionComboBoxModel() { this(new ArrayList<>()); }

  public CollectionComboBoxModel(@NotNull List<T> items) { this(items, items.isEmpty() ? null : items.get(0)); }

  public CollectionComboBoxModel(@NotNull List<T> items, @Nullable T selection) {
    this.items = items;
    this.selected = selection;
  }

  @Override
  public int getSize() { return items.size(); }

  @Override
  public T getElementAt(int index) { return items.get(index); }

  @Override
  public void setSelectedItem(@Nullable Object item) {
    selected = item;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public @Nullable Object getSelectedItem() { return selected; }

  @SuppressWarnings("unchecked")
  public @Nullable T getSelected() { return (T)selected; }

  public void add(T item) {
    items.add(item);
    fireIntervalAdded(this, items.size() - 1, items.size() - 1);
  }

  public void add(@NotNull Collection<? extends T> items) { for (T item : items) add(item); }

  public void removeAll() {
    int size = items.size();
    items.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
  }

  public void replaceAll(@NotNull Collection<? extends T> items) {
    removeAll();
    add(items);
  }

  public @NotNull List<T> getItems() { return List.copyOf(items); }

  public boolean contains(T item) { return items.contains(item); }

  public void update() { fireContentsChanged(this, -1, -1); }

  @Override
  public void addElement(T item) { add(item); }

  @Override
  public void removeElement(Object obj) {
    int index = items.indexOf(obj);
    if (index >= 0) removeElementAt(index);
  }

  @Override
  public void insertElementAt(T item, int index) {
    items.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  @Override
  public void removeElementAt(int index) {
    items.remove(index);
    fireIntervalRemoved(this, index, index);
  }
}
