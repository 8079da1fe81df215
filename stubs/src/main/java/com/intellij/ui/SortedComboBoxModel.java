/* Stand-in for the IDE host: a combo box model that keeps its items sorted. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedComboBoxModel<T> extends AbstractListModel<T> implements MutableComboBoxModel<T> {
  private final List<T> items = new ArrayList<>();
  private Comparator<? super T> comparator;
  private T selected;

  public SortedComboBoxModel(@NotNull Comparator<? super T> comparator) { this.comparator = comparator; }

  public SortedComboBoxModel(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> comparator) {
    this.comparator = comparator;
    setAll(items);
  }

  public void setAll(@NotNull Collection<? extends T> items) {
    int size = this.items.size();
    this.items.clear();
    if (size > 0) fireIntervalRemoved(this, 0, size - 1);
    this.items.addAll(items);
    this.items.sort(comparator);
    if (!this.items.isEmpty()) fireIntervalAdded(this, 0, this.items.size() - 1);
    if (selected != null && !this.items.contains(selected)) setSelectedItem(null);
  }

  public void addAll(@NotNull Collection<? extends T> items) {
    List<T> all = new ArrayList<>(this.items);
    all.addAll(items);
    setAll(all);
  }

  public void add(T item) {
    int index = 0;
    while (index < items.size() && comparator.compare(items.get(index), item) <= 0) index++;
    items.add(index, item);
    fireIntervalAdded(this, index, index);
  }

  public void clear() { setAll(List.of()); }

  public @NotNull List<T> getItems() { return List.copyOf(items); }

  public void setComparator(@NotNull Comparator<? super T> comparator) {
    this.comparator = comparator;
    setAll(new ArrayList<>(items));
  }

  public T get(int index) { return items.get(index); }

  public int indexOf(T item) { return items.indexOf(item); }

  @Override
  public int getSize() { return items.size(); }

  @Override
  public T getElementAt(int index) { return items.get(index); }

  @Override
  @SuppressWarnings("unchecked")
  public void setSelectedItem(Object anItem) {
    selected = (T)anItem;
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public T getSelectedItem() { return selected; }

  public T getSelected() { return selected; }

  @Override
  public void addElement(T item) { add(item); }

  @Override
  public void removeElement(Object obj) {
    int index = items.indexOf(obj);
    if (index >= 0) removeElementAt(index);
  }

  @Override
  public void insertElementAt(T item, int index) { add(item); }

  @Override
  public void removeElementAt(int index) {
    items.remove(index);
    fireIntervalRemoved(this, index, index);
  }
}
