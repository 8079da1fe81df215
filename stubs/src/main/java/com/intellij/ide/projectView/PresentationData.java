/* Stand-in for the IDE host: how a tree node looks: text, location, icon and coloured fragments. */
package com.intellij.ide.projectView;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class PresentationData implements com.intellij.navigation.ItemPresentation, Cloneable {
  /** A coloured fragment of a node's text. */
  public record ColoredFragment(@NotNull String text, @NotNull SimpleTextAttributes attributes, @Nullable String toolTip) { }

  private final List<ColoredFragment> coloredText = new ArrayList<>();
  private String presentableText;
  /**
   * There is no setter for the location string in this stub, unlike the platform's
   * setLocationString, so only the four-argument constructor sets it.
   */
  private String locationString;
  private Icon myIcon;
  /**
   * There is no setter for the attributes key here, unlike the platform's setAttributesKey.
   */
  private TextAttributesKey attributesKey;
  private String tooltip;
  private Color background;
  /**
   * This field has no setter in this stub, unlike the platform's setForcedTextForeground, so it
   * stays null and only clone copies it.
   */
  private Color forcedTextForeground;

  public PresentationData() { }

  public PresentationData(@Nullable String presentableText, @Nullable String locationString, @Nullable Icon icon, @Nullable TextAttributesKey attributesKey) {
    this.presentableText = presentableText;
    this.locationString = locationString;
    this.myIcon = icon;
    this.attributesKey = attributesKey;
  }

  @Override
  public @Nullable String getPresentableText() { return presentableText; }

  public void setPresentableText(@Nullable String presentableText) { this.presentableText = presentableText; }

  @Override
  public @Nullable String getLocationString() { return locationString; }

  @Override
  public @Nullable Icon getIcon(boolean open) { return myIcon; }

  public @Nullable Icon getIcon() { return myIcon; }

  public void setIcon(@Nullable Icon icon) { this.myIcon = icon; }

  public @Nullable TextAttributesKey getTextAttributesKey() { return attributesKey; }

  public @Nullable String getTooltip() { return tooltip; }

  public void setTooltip(@Nullable String tooltip) { this.tooltip = tooltip; }

  public @Nullable Color getBackground() { return background; }

  public void setBackground(@Nullable Color background) { this.background = background; }

  public void addText(@NotNull ColoredFragment fragment) { coloredText.add(fragment); }

  public void addText(@NotNull String text, @NotNull SimpleTextAttributes attributes) { coloredText.add(new ColoredFragment(text, attributes, null)); }

  public void clearText() { coloredText.clear(); }

  public void clear() {
    clearText();
    presentableText = null;
    locationString = null;
    myIcon = null;
    tooltip = null;
  }

  /** The text shown: the coloured fragments, or the presentable text. */
  public @Nullable String getText() {
    if (coloredText.isEmpty()) return presentableText;
    StringBuilder builder = new StringBuilder();
    for (ColoredFragment fragment : coloredText) builder.append(fragment.text());
    return builder.toString();
  }

  @Override
  public PresentationData clone() {
    PresentationData copy = new PresentationData(presentableText, locationString, myIcon, attributesKey);
    copy.coloredText.addAll(coloredText);
    copy.tooltip = tooltip;
    copy.background = background;
    copy.forcedTextForeground = forcedTextForeground;
    return copy;
  }

  @Override
  public String toString() { return String.valueOf(getText()); }
}
