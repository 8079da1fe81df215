/* Stand-in for the IDE host: holds the application as an ApplicationEx. */
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationManager;

public final class ApplicationManagerEx {
  private ApplicationManagerEx() { }
  public static ApplicationEx getApplicationEx() { return (ApplicationEx)ApplicationManager.getApplication(); }
}
