/* Stand-in for the IDE host: walks PSI trees: ancestors, children and descendants of a kind, leaves. */
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.PsiElementProcessor;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.*;

public class PsiTreeUtil {
  private static boolean instanceOf(Object o, Class<?>[] classes) {
    for (Class<?> c : classes) if (c.isInstance(o)) return true;
    return false;
  }

  @Contract("null, _ -> null")
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  @Contract("null, _, _ -> null")
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (strict) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    while (element != null && !aClass.isInstance(element)) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict,
                                                                   @NotNull Class<? extends PsiElement> @NotNull ... stopAt) {
    if (element == null) return null;
    if (strict) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    while (element != null && !aClass.isInstance(element)) {
      if (instanceOf(element, stopAt) || element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict, int minStartOffset) {
    T result = getParentOfType(element, aClass, strict);
    return result != null && result.getTextRange().getStartOffset() >= minStartOffset ? result : null;
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T> @NotNull ... classes) {
    if (element == null || element instanceof PsiFile) return null;
    for (PsiElement e = element.getParent(); e != null; e = e.getParent()) {
      if (instanceOf(e, classes)) {
        @SuppressWarnings("unchecked") T result = (T)e;
        return result;
      }
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T @Nullable [] getChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    List<T> result = getChildrenOfTypeAsList(element, aClass);
    return result.isEmpty() ? null : result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  public static <T extends PsiElement> @NotNull List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    if (element == null) return Collections.emptyList();
    List<T> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return findChildOfAnyType(element, true, aClass);
  }

  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    return findChildOfAnyType(element, strict, aClass);
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T findChildOfAnyType(@Nullable PsiElement element, boolean strict, @NotNull Class<? extends T> @NotNull ... classes) {
    if (element == null) return null;
    Deque<PsiElement> stack = new ArrayDeque<>();
    if (strict) pushChildren(stack, element); else stack.push(element);
    while (!stack.isEmpty()) {
      PsiElement e = stack.pop();
      if (instanceOf(e, classes)) {
        @SuppressWarnings("unchecked") T result = (T)e;
        return result;
      }
      pushChildren(stack, e);
    }
    return null;
  }

  private static void pushChildren(Deque<PsiElement> stack, PsiElement element) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
    for (int i = children.size() - 1; i >= 0; i--) stack.push(children.get(i));
  }

  /** The descendants (not [element] itself) of any of [classes], in document order. */
  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfAnyType(@Nullable PsiElement element, @NotNull Class<? extends T> @NotNull ... classes) {
    return findChildrenOfAnyType(element, true, classes);
  }

  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfAnyType(@Nullable PsiElement element, boolean strict, @NotNull Class<? extends T> @NotNull ... classes) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    Deque<PsiElement> stack = new ArrayDeque<>();
    if (strict) pushChildren(stack, element); else stack.push(element);
    while (!stack.isEmpty()) {
      PsiElement e = stack.pop();
      if (instanceOf(e, classes)) {
        @SuppressWarnings("unchecked") T t = (T)e;
        result.add(t);
      }
      pushChildren(stack, e);
    }
    return result;
  }

  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfType(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    return findChildrenOfAnyType(element, true, aClass);
  }

  /** [element] and its descendants of any of [classes], in document order. */
  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> collectElementsOfType(@Nullable PsiElement element, @NotNull Class<T> @NotNull ... classes) {
    return findChildrenOfAnyType(element, false, classes);
  }

  public static PsiElement @NotNull [] collectElements(@Nullable PsiElement element, @NotNull PsiElementFilter filter) {
    List<PsiElement> result = new ArrayList<>();
    processElements(element, e -> {
      if (filter.isAccepted(e)) result.add(e);
      return true;
    });
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /** Visits [element] and its descendants in document order until [processor] returns false. */
  public static boolean processElements(@Nullable PsiElement element, @NotNull PsiElementProcessor<? super PsiElement> processor) {
    if (element == null) return true;
    Deque<PsiElement> stack = new ArrayDeque<>();
    stack.push(element);
    while (!stack.isEmpty()) {
      PsiElement e = stack.pop();
      if (!processor.execute(e)) return false;
      pushChildren(stack, e);
    }
    return true;
  }

  /**
   * This stub always stops climbing at the first PsiFile, so a directory is never found as an
   * ancestor; the IDE's PsiTreeUtil climbs past the file when the ancestor is a directory or file.
   */
  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) break;
    }
    return false;
  }

  public static @NotNull PsiElement getDeepestFirst(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  public static @NotNull PsiElement getDeepestLast(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  public static @Nullable PsiElement firstChild(@Nullable PsiElement element) {
    return element == null ? null : getDeepestFirst(element);
  }

  public static @Nullable PsiElement lastChild(@Nullable PsiElement element) {
    return element == null ? null : getDeepestLast(element);
  }

  /** The leaf after [element] in document order, or null at the end of the file. */
  public static @Nullable PsiElement nextLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement next = e.getNextSibling();
      if (next != null) return getDeepestFirst(next);
    }
    return null;
  }
}
