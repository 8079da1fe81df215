/* Stand-in for the IDE host: a list that threads may change at the same time. */
package com.intellij.util.containers;

import java.util.List;

public interface ConcurrentList<E> extends List<E> {
}
