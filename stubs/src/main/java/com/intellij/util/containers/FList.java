/* Stand-in for the IDE host: an immutable linked list, built by prepending. */
package com.intellij.util.containers;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FList<E> extends AbstractList<E> {
  private static final FList<?> EMPTY = new FList<>(null, null, 0);
  private final E head;
  private final FList<E> tail;
  private final int size;

  private FList(E head, FList<E> tail, int size) {
    this.head = head;
    this.tail = tail;
    this.size = size;
  }

  @SuppressWarnings("unchecked")
  public static <E> @NotNull FList<E> emptyList() { return (FList<E>)EMPTY; }

  public static <E> @NotNull FList<E> singleton(E element) { return FList.<E>emptyList().prepend(element); }

  public @NotNull FList<E> prepend(E element) { return new FList<>(element, this, size + 1); }

  @Override
  public E get(int index) {
    if (index < 0 || index >= size) throw new IndexOutOfBoundsException("index = " + index + ", size = " + size);
    FList<E> current = this;
    while (index-- > 0) current = current.tail;
    return current.head;
  }

  @Override
  public @NotNull Iterator<E> iterator() {
    return new Iterator<>() {
      private FList<E> current = FList.this;
      @Override public boolean hasNext() { return current.size > 0; }
      @Override public E next() {
        if (current.size == 0) throw new NoSuchElementException();
        E value = current.head;
        current = current.tail;
        return value;
      }
    };
  }

  @Override public int size() { return size; }
}
