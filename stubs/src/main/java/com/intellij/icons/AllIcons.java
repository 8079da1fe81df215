/* Stand-in for the IDE host: the platform icons the plug-in names, each a blank 16x16 icon. */
package com.intellij.icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/**
 * BlankIcon is not part of the platform's AllIcons; every icon here is one of them and paints
 * nothing, unlike the platform's icons, which draw images loaded from its resources.
 */
public final class AllIcons {
  private AllIcons() { }

  /** A blank 16x16 icon with a name. */
  public static final class BlankIcon implements Icon {
    private final String name;

    public BlankIcon(String name) { this.name = name; }

    @Override public void paintIcon(Component c, Graphics g, int x, int y) { }
    @Override public int getIconWidth() { return 16; }
    @Override public int getIconHeight() { return 16; }
    @Override public String toString() { return "AllIcons." + name; }
  }

  public static final class Actions {
    private Actions() { }
    public static final Icon Back = new BlankIcon("Actions.Back");
    public static final Icon BuildLoadChanges = new BlankIcon("Actions.BuildLoadChanges");
    public static final Icon ChangeView = new BlankIcon("Actions.ChangeView");
    public static final Icon Download = new BlankIcon("Actions.Download");
    public static final Icon Edit = new BlankIcon("Actions.Edit");
    public static final Icon Execute = new BlankIcon("Actions.Execute");
    public static final Icon MoveDown = new BlankIcon("Actions.MoveDown");
    public static final Icon MoveUp = new BlankIcon("Actions.MoveUp");
    public static final Icon Refresh = new BlankIcon("Actions.Refresh");
    public static final Icon Restart = new BlankIcon("Actions.Restart");
    public static final Icon Show = new BlankIcon("Actions.Show");
    public static final Icon Suspend = new BlankIcon("Actions.Suspend");
  }

  public static final class Debugger {
    private Debugger() { }
    public static final Icon Console = new BlankIcon("Debugger.Console");
  }

  public static final class FileTypes {
    private FileTypes() { }
    public static final Icon Json = new BlankIcon("FileTypes.Json");
  }

  public static final class General {
    private General() { }
    public static final Icon Add = new BlankIcon("General.Add");
    public static final Icon ArrowDown = new BlankIcon("General.ArrowDown");
    public static final Icon BalloonError = new BlankIcon("General.BalloonError");
    public static final Icon BalloonWarning = new BlankIcon("General.BalloonWarning");
    public static final Icon Error = new BlankIcon("General.Error");
    public static final Icon GreenCheckmark = new BlankIcon("General.GreenCheckmark");
    public static final Icon Information = new BlankIcon("General.Information");
    public static final Icon InspectionsOK = new BlankIcon("General.InspectionsOK");
    public static final Icon OverridenMethod = new BlankIcon("General.OverridenMethod");
    public static final Icon Remove = new BlankIcon("General.Remove");
  }

  public static final class Gutter {
    private Gutter() { }
    public static final Icon OverridenMethod = new BlankIcon("Gutter.OverridenMethod");
    public static final Icon OverridingMethod = new BlankIcon("Gutter.OverridingMethod");
  }

  public static final class Ide {
    private Ide() { }
    public static final Icon ConfigFile = new BlankIcon("Ide.ConfigFile");
  }

  public static final class Javaee {
    private Javaee() { }
    public static final Icon PersistenceEntity = new BlankIcon("Javaee.PersistenceEntity");
  }

  public static final class Json {
    private Json() { }
    public static final Icon Array = new BlankIcon("Json.Array");
    public static final Icon Object = new BlankIcon("Json.Object");
  }

  public static final class Modules {
    private Modules() { }
    public static final Icon Split = new BlankIcon("Modules.Split");
  }

  public static final class Nodes {
    private Nodes() { }
    public static final Icon DataColumn = new BlankIcon("Nodes.DataColumn");
    public static final Icon DataTables = new BlankIcon("Nodes.DataTables");
    public static final Icon Deploy = new BlankIcon("Nodes.Deploy");
    public static final Icon DoneMark = new BlankIcon("Nodes.DoneMark");
    public static final Icon ErrorMark = new BlankIcon("Nodes.ErrorMark");
    public static final Icon Favorite = new BlankIcon("Nodes.Favorite");
    public static final Icon Function = new BlankIcon("Nodes.Function");
    public static final Icon NotFavoriteOnHover = new BlankIcon("Nodes.NotFavoriteOnHover");
    public static final Icon ProcessMark = new BlankIcon("Nodes.ProcessMark");
    public static final Icon Property = new BlankIcon("Nodes.Property");
  }

  public static final class RunConfigurations {
    private RunConfigurations() { }
    public static final Icon Applet = new BlankIcon("RunConfigurations.Applet");
  }

  public static final class Scope {
    private Scope() { }
    public static final Icon ChangedFiles = new BlankIcon("Scope.ChangedFiles");
    public static final Icon ChangedFilesAll = new BlankIcon("Scope.ChangedFilesAll");
  }
}
