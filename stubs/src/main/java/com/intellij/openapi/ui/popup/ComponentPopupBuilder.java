/* Stand-in for the IDE host: builds a popup around a component; the builder keeps what it is told. */
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.*;

public interface ComponentPopupBuilder {
  @NotNull ComponentPopupBuilder setTitle(@Nullable String title);

  @NotNull ComponentPopupBuilder setResizable(boolean forceResizable);

  @NotNull ComponentPopupBuilder setMovable(boolean forceMovable);

  @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus);

  @NotNull ComponentPopupBuilder setFocusable(boolean focusable);

  @NotNull ComponentPopupBuilder setRequestFocusCondition(@NotNull Project project, @NotNull com.intellij.openapi.util.Condition<? super Project> condition);

  @NotNull ComponentPopupBuilder setProject(@Nullable Project project);

  @NotNull ComponentPopupBuilder setFocusOwners(Component @NotNull [] focusOwners);

  @NotNull ComponentPopupBuilder setMayBeParent(boolean mayBeParent);

  @NotNull ComponentPopupBuilder setCancelOnClickOutside(boolean cancel);

  @NotNull ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel);

  @NotNull ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel);

  @NotNull ComponentPopupBuilder setCancelKeyEnabled(boolean enabled);

  @NotNull ComponentPopupBuilder setCancelOnMouseOutCallback(@Nullable Object condition);

  @NotNull ComponentPopupBuilder setCancelCallback(@NotNull Computable<Boolean> shouldProceed);

  @NotNull ComponentPopupBuilder setModalContext(boolean modal);

  @NotNull ComponentPopupBuilder setDimensionServiceKey(@Nullable Project project, @Nullable String key, boolean useForXYLocation);

  @NotNull ComponentPopupBuilder setMinSize(@Nullable Dimension minSize);

  @NotNull ComponentPopupBuilder setAdText(@Nullable String text);

  @NotNull ComponentPopupBuilder setShowBorder(boolean show);

  @NotNull ComponentPopupBuilder setShowShadow(boolean show);

  @NotNull ComponentPopupBuilder setBelongsToGlobalPopupStack(boolean isInStack);

  @NotNull ComponentPopupBuilder addListener(@NotNull JBPopupListener listener);

  @NotNull ComponentPopupBuilder addUserData(@NotNull Object object);

  @NotNull JBPopup createPopup();
}
