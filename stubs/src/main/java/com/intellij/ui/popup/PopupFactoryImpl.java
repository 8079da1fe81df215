/* Stand-in for the IDE host: the popup factory. Popups and balloons are not put on the screen (see AbstractPopup,
   ListPopupImpl, BalloonImpl); action popups list the actions of their group and run one only when the code selects it. */
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.actionSystem.impl.PresentationFactory;
import com.intellij.openapi.actionSystem.impl.Utils;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.*;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.popup.list.ListPopupImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.event.HyperlinkListener;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public class PopupFactoryImpl extends JBPopupFactory {
  private static final PopupFactoryImpl INSTANCE = new PopupFactoryImpl();

  public static @NotNull PopupFactoryImpl getInstance() { return INSTANCE; }

  @Override
  public @NotNull ListPopup createListPopup(@NotNull ListPopupStep step) { return new ListPopupImpl(step); }

  @Override
  public @NotNull ListPopup createListPopup(@NotNull ListPopupStep step, int maxRowCount) { return new ListPopupImpl(step, maxRowCount); }

  @Override
  public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                   @Nullable ActionSelectionAid aid, boolean showDisabledActions) {
    return createActionGroupPopup(title, actionGroup, dataContext, aid, showDisabledActions, (String)null);
  }

  @Override
  public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                   @Nullable ActionSelectionAid aid, boolean showDisabledActions, @Nullable String actionPlace) {
    return new ActionGroupPopup(title, actionGroup, dataContext, aid == ActionSelectionAid.NUMBERING, aid == ActionSelectionAid.ALPHA_NUMBERING,
                                showDisabledActions, aid == ActionSelectionAid.MNEMONICS, null, -1, null, actionPlace);
  }

  @Override
  public @NotNull ListPopup createActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                                                   @Nullable ActionSelectionAid aid, boolean showDisabledActions,
                                                   @Nullable Runnable disposeCallback, int maxRowCount) {
    // This overload drops the selection aid and the action place in this stub, whereas the
    // platform factory maps the aid to numbers, letters or mnemonics as the overload above does.
    return new ActionGroupPopup(title, actionGroup, dataContext, false, false, showDisabledActions, false, disposeCallback, maxRowCount, null, null);
  }

  @Override
  public @NotNull ComponentPopupBuilder createComponentPopupBuilder(@NotNull JComponent content, @Nullable JComponent preferableFocusComponent) {
    // The preferred focus component is ignored in this stub, whereas the platform builder focuses
    // it when the popup opens.
    return new ComponentPopupBuilderImpl(content);
  }

  @Override
  public @NotNull BalloonBuilder createBalloonBuilder(@NotNull JComponent content) { return new BalloonImpl.Builder(content); }

  @Override
  public @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @NotNull MessageType messageType, @Nullable HyperlinkListener listener) {
    return createHtmlTextBalloonBuilder(htmlContent, messageType.getDefaultIcon(), messageType.getPopupBackground(), listener);
  }

  @Override
  public @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @Nullable Icon icon, Color fillColor, @Nullable HyperlinkListener listener) {
    JEditorPane pane = new JEditorPane("text/html", htmlContent);
    pane.setEditable(false);
    if (listener != null) pane.addHyperlinkListener(listener);
    JPanel panel = new JPanel(new BorderLayout());
    if (icon != null) panel.add(new JLabel(icon), BorderLayout.WEST);
    panel.add(pane, BorderLayout.CENTER);
    return new BalloonImpl.Builder(panel).setFillColor(fillColor);
  }

  /** One action of an action popup, with the text and icon its update gave. */
  public static class ActionItem {
    private final AnAction action;
    private final Presentation presentation;

    public ActionItem(@NotNull AnAction action, @NotNull Presentation presentation) {
      this.action = action;
      this.presentation = presentation;
    }

    public @NotNull AnAction getAction() { return action; }

    public @NotNull String getText() { String text = presentation.getText(); return text == null ? "" : text; }

    /**
     * The selected flag is ignored in this stub, whereas the platform item gives its selected icon
     * when one is set.
     */
    public @Nullable Icon getIcon(boolean selected) { return presentation.getIcon(); }

    public boolean isEnabled() { return presentation.isEnabled(); }

    public @Nullable String getDescription() { return presentation.getDescription(); }

    @Override
    public String toString() { return getText(); }
  }

  /** The step of an action popup: its values are the group's visible actions (child groups that are not popups inline). */
  public static class ActionPopupStep extends BaseListPopupStep<ActionItem> {
    private final DataContext dataContext;
    private final String place;

    public ActionPopupStep(@Nullable String title, @NotNull List<ActionItem> items, @NotNull DataContext dataContext, @NotNull String place,
                           @Nullable Condition<? super AnAction> preselect) {
      super(title, items);
      this.dataContext = dataContext;
      this.place = place;
      if (preselect != null) {
        for (int i = 0; i < items.size(); i++) {
          if (preselect.value(items.get(i).getAction())) { setDefaultOptionIndex(i); break; }
        }
      }
    }

    public static @NotNull List<ActionItem> createActionItems(@NotNull ActionGroup group, @NotNull DataContext dataContext, @NotNull String place,
                                                              boolean showDisabledActions, @Nullable PresentationFactory presentationFactory) {
      List<AnAction> actions = new ArrayList<>();
      Utils.expand(group, dataContext, place, actions);
      List<ActionItem> items = new ArrayList<>();
      for (AnAction action : actions) {
        // Separators are dropped in this stub, whereas the platform popup keeps them as dividing
        // lines above the next action.
        if (action instanceof Separator) continue;
        Presentation presentation = presentationFactory != null ? presentationFactory.getPresentation(action) : action.getTemplatePresentation().clone();
        AnActionEvent event = new AnActionEvent(null, dataContext, place, presentation, ActionManager.getInstance(), 0);
        action.update(event);
        if (!presentation.isVisible()) continue;
        if (!presentation.isEnabled() && !showDisabledActions) continue;
        items.add(new ActionItem(action, presentation));
      }
      return items;
    }

    @Override
    public @NotNull String getTextFor(ActionItem value) { return value.getText(); }

    @Override
    public @Nullable Icon getIconFor(ActionItem value) { return value.getIcon(false); }

    @Override
    public boolean isSelectable(ActionItem value) { return value.isEnabled(); }

    @Override
    public boolean hasSubstep(ActionItem selectedValue) { return selectedValue.getAction() instanceof ActionGroup group && group.isPopup(); }

    @Override
    public @Nullable PopupStep<?> onChosen(ActionItem selectedValue, boolean finalChoice) {
      AnAction action = selectedValue.getAction();
      if (action instanceof ActionGroup group && group.isPopup()) {
        return new ActionPopupStep(selectedValue.getText(), createActionItems(group, dataContext, place, false, null), dataContext, place, null);
      }
      return doFinalStep(() -> {
        AnActionEvent event = new AnActionEvent(null, dataContext, place, action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
        action.update(event);
        if (event.getPresentation().isEnabled()) action.actionPerformed(event);
      });
    }

    public @NotNull DataContext getDataContext() { return dataContext; }
  }

  /** A popup of the actions of a group. Showing it chooses nothing; an action runs when the code selects it (handleSelect). */
  public static class ActionGroupPopup extends ListPopupImpl {
    private final ActionGroup actionGroup;
    private final DataContext dataContext;
    private final String place;
    private final Runnable disposeCallback;

    public ActionGroupPopup(@Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext, boolean showNumbers,
                            boolean useAlphaAsNumbers, boolean showDisabledActions, boolean honorActionMnemonics,
                            @Nullable Runnable disposeCallback, int maxRowCount, @Nullable Condition<? super AnAction> preselectActionCondition,
                            @Nullable String actionPlace) {
      this(null, title, actionGroup, dataContext, actionPlace, new PresentationFactory(),
           ActionPopupOptions.create(showNumbers, useAlphaAsNumbers, showDisabledActions, honorActionMnemonics, maxRowCount, false,
                                     preselectActionCondition), disposeCallback);
    }

    public ActionGroupPopup(@Nullable JBPopup parentPopup, @Nullable String title, @NotNull ActionGroup actionGroup, @NotNull DataContext dataContext,
                            @Nullable String actionPlace, @NotNull PresentationFactory presentationFactory, @NotNull ActionPopupOptions options,
                            @Nullable Runnable disposeCallback) {
      // Of the options, only showDisabledActions, the row cap and the preselect condition have an
      // effect here; numbering, letters, mnemonics and the parent popup are ignored, unlike the
      // platform popup, which shows them and links to its parent.
      super(createStep(title, actionGroup, dataContext, actionPlace == null ? ActionPlaces.POPUP : actionPlace, presentationFactory, options),
            options.getMaxRowCount());
      this.actionGroup = actionGroup;
      this.dataContext = dataContext;
      this.place = actionPlace == null ? ActionPlaces.POPUP : actionPlace;
      this.disposeCallback = disposeCallback;
      setAutoChoose(false);
      if (title != null) setCaption(title);
    }

    private static ActionPopupStep createStep(@Nullable String title, @NotNull ActionGroup group, @NotNull DataContext dataContext, @NotNull String place,
                                              @NotNull PresentationFactory presentationFactory, @NotNull ActionPopupOptions options) {
      return new ActionPopupStep(title, ActionPopupStep.createActionItems(group, dataContext, place, options.showDisabledActions(), presentationFactory),
                                 dataContext, place, options.getPreselectCondition());
    }

    public @NotNull ActionGroup getActionGroup() { return actionGroup; }

    public @NotNull DataContext getDataContext() { return dataContext; }

    public @NotNull String getPlace() { return place; }

    @Override
    public void dispose() {
      boolean wasDisposed = isDisposed();
      super.dispose();
      if (!wasDisposed && disposeCallback != null) disposeCallback.run();
    }
  }
}
