/* Stand-in for the IDE host: the remote-servers icons (blank). */
package icons;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public final class RemoteServersIcons {
  public static final Icon ResumeScaled = new AllIcons.BlankIcon("RemoteServers.ResumeScaled");
  public static final Icon SuspendScaled = new AllIcons.BlankIcon("RemoteServers.SuspendScaled");

  private RemoteServersIcons() { }
}
