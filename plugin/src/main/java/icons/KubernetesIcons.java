/*
 * Exposes the plugin's SVG icons as constants, each loaded once through IconManager when the class
 * initializes. The constants cover Kubernetes resource kinds, Helm files and other plugin UI
 * images, all read from the /icons/ resource folder.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public final class KubernetesIcons {
  /**
   * Resolves the path as a resource relative to this class, so each path starts with /icons/ and
   * must match a bundled file name exactly, including case.
   */
  private static Icon load(String path) {
    // IconManager must be usable when this class first loads, since every field calls load during
    // static initialization.
    return IconManager.getInstance().getIcon(path, KubernetesIcons.class);
  }

  /**
   * Constants are listed alphabetically, and each field name matches its file name apart from the
   * case of the first letter.
   */
  public static final Icon Configuration = load("/icons/configuration.svg");
  public static final Icon CronJobs = load("/icons/cronJobs.svg");
  public static final Icon DaemonSets = load("/icons/daemonSets.svg");
  public static final Icon Failed = load("/icons/failed.svg");
  public static final Icon Helm = load("/icons/helm.svg");
  public static final Icon HelmArchive = load("/icons/helmArchive.svg");
  public static final Icon HelmChart = load("/icons/helmChart.svg");
  public static final Icon HelmDirectory = load("/icons/helmDirectory.svg");
  public static final Icon HelmNotes = load("/icons/helmNotes.svg");
  public static final Icon HelmRequirementsLock = load("/icons/helmRequirementsLock.svg");
  public static final Icon HelmUndeployable = load("/icons/helmUndeployable.svg");
  public static final Icon HelmValues = load("/icons/helmValues.svg");
  public static final Icon HelmValuesSchemaJson = load("/icons/helmValuesSchemaJson.svg");
  public static final Icon Jobs = load("/icons/jobs.svg");
  public static final Icon Kubernetes_J = load("/icons/kubernetes_J.svg");
  public static final Icon Kubernetes_Y = load("/icons/kubernetes_Y.svg");
  public static final Icon Labels_gutter = load("/icons/labels_gutter.svg");
  public static final Icon Network = load("/icons/network.svg");
  public static final Icon Pending = load("/icons/pending.svg");
  public static final Icon PersistentVolumes = load("/icons/persistentVolumes.svg");
  public static final Icon Pods = load("/icons/pods.svg");
  public static final Icon ReplicaSets = load("/icons/replicaSets.svg");
  public static final Icon Selector_gutter = load("/icons/selector_gutter.svg");
  public static final Icon Services = load("/icons/services.svg");
  public static final Icon ShowLogs = load("/icons/showLogs.svg");
  public static final Icon Succeeded = load("/icons/succeeded.svg");
  public static final Icon ToolWindowKubernetes = load("/icons/toolWindowKubernetes.svg");
  public static final Icon Workloads = load("/icons/workloads.svg");
}
