/* Stand-in for the IDE host: how the project view shows its nodes. */
package com.intellij.ide.projectView;

public interface ViewSettings {
  ViewSettings DEFAULT = new ViewSettings() { };
}
