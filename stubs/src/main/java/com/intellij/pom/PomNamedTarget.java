/* Stand-in for the IDE host: a reference target with a name. */
package com.intellij.pom;

public interface PomNamedTarget extends PomTarget {
  String getName();
}
