/* Stand-in for the IDE host: validates a component with the given validators and keeps the current
   result (getValidationInfo); nothing is drawn. */
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class ComponentValidator {
  private static final String KEY = "JComponent.componentValidator";
  /** The outline of a component with a browse button: its child component. */
  public static final Function<JComponent, JComponent> CWBB_PROVIDER =
    c -> c instanceof ComponentWithBrowseButton<?> b ? b.getChildComponent() : c;

  private final Disposable parentDisposable;
  private Supplier<? extends ValidationInfo> validator;
  private Supplier<? extends ValidationInfo> focusValidator;
  private Function<? super JComponent, ? extends JComponent> outlineProvider = c -> c;
  private ValidationInfo validationInfo;
  private JComponent component;
  private boolean enabled = true;

  public ComponentValidator(@NotNull Disposable parentDisposable) { this.parentDisposable = parentDisposable; }

  public @NotNull ComponentValidator withValidator(@NotNull Supplier<? extends ValidationInfo> validator) {
    this.validator = validator;
    return this;
  }

  public @NotNull ComponentValidator withFocusValidator(@NotNull Supplier<? extends ValidationInfo> focusValidator) {
    this.focusValidator = focusValidator;
    return this;
  }

  public @NotNull ComponentValidator withOutlineProvider(@NotNull Function<? super JComponent, ? extends JComponent> outlineProvider) {
    this.outlineProvider = outlineProvider;
    return this;
  }

  public @NotNull ComponentValidator installOn(@NotNull JComponent component) {
    this.component = component;
    component.putClientProperty(KEY, this);
    return this;
  }

  /** Validates again when the component loses focus. */
  public @NotNull ComponentValidator andStartOnFocusLost() {
    if (component != null) {
      outlineProvider.apply(component).addFocusListener(new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
          Supplier<? extends ValidationInfo> v = focusValidator != null ? focusValidator : validator;
          if (v != null && enabled) updateInfo(v.get());
        }
      });
    }
    return this;
  }

  public void enableValidation() { enabled = true; }

  /** Runs the validator now. */
  public void revalidate() {
    if (validator != null && enabled) updateInfo(validator.get());
  }

  /**
   * Only stores the result here; the IDE's validator also paints the component's outline and shows
   * the message in a popup.
   */
  public void updateInfo(@Nullable ValidationInfo info) { validationInfo = info; }

  public @Nullable ValidationInfo getValidationInfo() { return validationInfo; }

  public static @NotNull Optional<ComponentValidator> getInstance(@NotNull JComponent component) {
    return Optional.ofNullable((ComponentValidator)component.getClientProperty(KEY));
  }
}
