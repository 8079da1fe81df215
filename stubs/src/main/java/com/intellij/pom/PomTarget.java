/* Stand-in for the IDE host: a target of references that is not a PSI element of a file (e.g. a Helm value). */
package com.intellij.pom;

public interface PomTarget extends Navigatable {
  PomTarget[] EMPTY_ARRAY = new PomTarget[0];

  boolean isValid();
}
