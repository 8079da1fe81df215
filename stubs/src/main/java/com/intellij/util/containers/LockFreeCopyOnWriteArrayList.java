/* Stand-in for the IDE host: a concurrent list (copy on write). */
package com.intellij.util.containers;

import java.util.concurrent.CopyOnWriteArrayList;

final class LockFreeCopyOnWriteArrayList<E> extends CopyOnWriteArrayList<E> implements ConcurrentList<E> {
}
