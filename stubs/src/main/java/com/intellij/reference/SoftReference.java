/* Stand-in for the IDE host: a soft reference to a cached value (the JVM's own, under the host's name). */
package com.intellij.reference;

public class SoftReference<T> extends java.lang.ref.SoftReference<T> {
  public SoftReference(T referent) { super(referent); }
}
