/* Stand-in for the IDE host: a label that acts as a link; doClick() tells its hyperlink listeners, as a click would. */
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> listeners = new CopyOnWriteArrayList<>();

  public HyperlinkLabel() { this(""); }

  public HyperlinkLabel(@Nullable String text) { super(text); }

  public void addHyperlinkListener(@NotNull HyperlinkListener listener) { listeners.add(listener); }

  /** Acts as a click on the link. */
  public void doClick() {
    HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, getText());
    for (HyperlinkListener listener : listeners) listener.hyperlinkUpdate(event);
  }
}
