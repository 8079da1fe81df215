/* Stand-in for the IDE host: creates popups and balloons. They are not put on the screen: a list popup that is shown
   chooses its step's default (else first) value so the caller's code runs on, other popups stay shown until closed. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.popup.PopupFactoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.HyperlinkListener;
import java.awt.*;

/**
 * getInstance takes the factory from PopupFactoryImpl.getInstance rather than from the
 * application's service container as the host does, and only some of the host's create methods are
 * declared; createConfirmation and createPopupChooserBuilder, among others, are absent.
 */
public abstract class JBPopupFactory {
  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static @NotNull JBPopupFactory getInstance() { return PopupFactoryImpl.getInstance(); }

  public abstract @NotNull ListPopup createListPopup(@NotNull ListPopupStep step);

  public abstract @NotNull ListPopup createListPopup(@NotNull ListPopupStep step, int maxRowCount);

  public abstract @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                            @Nullable ActionSelectionAid aid, boolean showDisabledActions);

  public abstract @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                            @Nullable ActionSelectionAid aid, boolean showDisabledActions, @Nullable String actionPlace);

  public abstract @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                            @Nullable ActionSelectionAid aid, boolean showDisabledActions,
                                                            @Nullable Runnable disposeCallback, int maxRowCount);

  public abstract @NotNull ComponentPopupBuilder createComponentPopupBuilder(@NotNull JComponent content, @Nullable JComponent preferableFocusComponent);

  public abstract @NotNull BalloonBuilder createBalloonBuilder(@NotNull JComponent content);

  public abstract @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @NotNull MessageType messageType,
                                                                       @Nullable HyperlinkListener listener);

  public abstract @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @Nullable Icon icon, Color fillColor,
                                                                       @Nullable HyperlinkListener listener);
}
