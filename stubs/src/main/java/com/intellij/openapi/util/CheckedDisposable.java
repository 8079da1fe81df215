/* Stand-in for the IDE host: a disposable that knows whether it was disposed. */
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

public interface CheckedDisposable extends Disposable {
  boolean isDisposed();
}
