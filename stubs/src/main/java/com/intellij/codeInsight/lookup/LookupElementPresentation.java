// Stand-in for the IDE host: how a lookup element is shown (text, tail, type, icon, strikeout, bold).
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

public class LookupElementPresentation {
  private String myItemText;
  private String myTailText;
  private String myTypeText;
  private Icon myIcon;
  private boolean myStrikeout;
  private boolean myItemTextBold;

  public void setItemText(String text) { myItemText = text; }
  public void setTailText(String text) { myTailText = text; }
  public void setTypeText(String text) { myTypeText = text; }
  public Icon getIcon() { return myIcon; }
  public void setIcon(Icon icon) { myIcon = icon; }
  public void setStrikeout(boolean strikeout) { myStrikeout = strikeout; }
  public void setItemTextBold(boolean bold) { myItemTextBold = bold; }
}
