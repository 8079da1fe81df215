/* Stand-in for the IDE host: mnemonics of the values of a popup step. */
package com.intellij.openapi.ui.popup;

import java.util.List;

public interface MnemonicNavigationFilter<T> {
  String getTextFor(T value);

  List<T> getValues();
}
