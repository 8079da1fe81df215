/* Stand-in for the IDE host: a list popup over a step's values. It is not put on the screen: once shown it chooses the
   step's default value (else its first selectable one), so the caller's code runs on; with no value it is cancelled. */
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.ui.ExpandedItemListCellRendererWrapper;
import com.intellij.ui.components.JBList;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.event.InputEvent;
import java.util.List;

public class ListPopupImpl extends AbstractPopup implements ListPopup {
  private ListPopupStep<Object> step;
  private JList<Object> list;
  private final int maxRowCount;
  private boolean autoChoose = true;

  @SuppressWarnings("unchecked")
  public ListPopupImpl(@NotNull ListPopupStep<?> step) { this(step, -1); }

  @SuppressWarnings("unchecked")
  public ListPopupImpl(@NotNull ListPopupStep<?> step, int maxRowCount) {
    super(null);
    this.step = (ListPopupStep<Object>)step;
    this.maxRowCount = maxRowCount;
  }

  /** Whether showing the popup chooses a value; action popups don't. */
  protected void setAutoChoose(boolean autoChoose) { this.autoChoose = autoChoose; }

  @Override
  public @NotNull ListPopupStep getListStep() { return step; }

  public int getMaxRowCount() { return maxRowCount; }

  public @NotNull JList getList() {
    if (list == null) {
      DefaultListModel<Object> model = new DefaultListModel<>();
      for (Object value : step.getValues()) model.addElement(value);
      JBList<Object> created = new JBList<>(model);
      list = created;
      @SuppressWarnings("unchecked") ListCellRenderer<Object> renderer = (ListCellRenderer<Object>)getListElementRenderer();
      created.setCellRenderer(new ExpandedItemListCellRendererWrapper<>(renderer, created));
      int index = step.getDefaultOptionIndex();
      if (index >= 0 && index < model.size()) created.setSelectedIndex(index);
      setContent(new JScrollPane(created));
    }
    return list;
  }

  @Override
  public @NotNull JComponent getContent() {
    getList();
    return super.getContent();
  }

  protected ListCellRenderer<?> getListElementRenderer() { return new PopupListElementRenderer<>(this); }

  @Override
  protected void afterShow() {
    if (!autoChoose) return;
    JList<Object> list = getList();
    List<Object> values = step.getValues();
    int index = step.getDefaultOptionIndex();
    if (index < 0 || index >= values.size() || !step.isSelectable(values.get(index))) {
      index = -1;
      for (int i = 0; i < values.size(); i++) {
        if (step.isSelectable(values.get(i))) { index = i; break; }
      }
    }
    if (index < 0) {
      cancel();
      return;
    }
    list.setSelectedIndex(index);
    handleSelect(true);
  }

  @Override
  public void cancel(@Nullable InputEvent e) {
    if (isDisposed()) return;
    step.canceled();
    super.cancel(e);
  }

  @Override
  public void handleSelect(boolean handleFinalChoices) { handleSelect(handleFinalChoices, null); }

  @Override
  public void handleSelect(boolean handleFinalChoices, @Nullable InputEvent e) {
    Object value = getList().getSelectedValue();
    if (value == null || !step.isSelectable(value)) return;
    if (step.hasSubstep(value) && !handleFinalChoices) return;
    PopupStep<?> next = step.onChosen(value, handleFinalChoices);
    if (next == PopupStep.FINAL_CHOICE) {
      Runnable finalRunnable = step.getFinalRunnable();
      closeOk(e);
      if (finalRunnable != null) finalRunnable.run();
    }
    else if (next instanceof ListPopupStep<?> nextListStep) {
      // In this stub a substep replaces this popup: it is closed as OK and the next list opens
      // with no position, whereas the platform opens the substep as a child popup beside a parent
      // that stays open.
      closeOk(e);
      new ListPopupImpl(nextListStep, maxRowCount).showInFocusCenter();
    }
    else {
      closeOk(e);
    }
  }
}
