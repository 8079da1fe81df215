/* Stand-in for the IDE host: something with an icon. */
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;
  int ICON_FLAG_READ_STATUS = 0x0002;

  Icon getIcon(@IconFlags int flags);

  /** Marks the flags argument of getIcon. */
  @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.CLASS)
  @interface IconFlags { }
}
