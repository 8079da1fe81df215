/* Stand-in for the IDE host: keeps one presentation per action. */
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Presentation;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.WeakHashMap;

public class PresentationFactory {
  private final Map<AnAction, Presentation> presentations = new WeakHashMap<>();

  public final synchronized @NotNull Presentation getPresentation(@NotNull AnAction action) {
    return presentations.computeIfAbsent(action, a -> a.getTemplatePresentation().clone());
  }

  public synchronized void reset() { presentations.clear(); }
}
