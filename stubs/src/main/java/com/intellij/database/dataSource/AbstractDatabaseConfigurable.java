/* Stand-in for the IDE host: a settings page of the database tools; its data key finds it from its panels. */
package com.intellij.database.dataSource;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.Configurable;

public abstract class AbstractDatabaseConfigurable implements Configurable, Disposable {
  public static final DataKey<AbstractDatabaseConfigurable> CONFIGURABLE = DataKey.create("DatabaseConfigurable");

  @Override
  public void dispose() { }
}
