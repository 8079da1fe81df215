/*
 * Builds a fixed set of icon constants for the Kubernetes plugin UI, each loaded once from an SVG
 * resource on the plugin's class loader through the platform IconManager. Every field calls one of
 * two private load overloads. One takes a single path under icons/newui. The other takes an
 * icons/newui path plus a second path under icons. Both pass a cache key and flags on to
 * IconManager unchanged. Fields are initialized in declaration order when the class is first
 * touched, so IconManager must already be usable at that moment.
 */
package com.intellij.kubernetes;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static final constants and two private helpers, so callers read icons as
 * KubernetesIcons.X. Adding an icon means adding one field here plus the SVG file or files it
 * names.
 */
public final class KubernetesIcons {

  /**
   * Two-path form: the icons/newui file is written first and the icons file second, and the helper
   * reorders them before calling IconManager. Here both files share the base name autoRefresh.svg.
   */
  @NotNull public static final Icon AutoRefresh = load("icons/newui/autoRefresh.svg", "icons/autoRefresh.svg", -901180754, 2);

  /**
   * Single-path form: only an icons/newui resource is named, so this icon has no second file under
   * icons.
   */
  @NotNull public static final Icon BlankStateDebug = load("icons/newui/blankStateDebug.svg", -1215558697, 2);

  /**
   * Single-path like the other BlankState fields, and with the same flags value 2.
   */
  @NotNull public static final Icon BlankStateForwardPorts = load("icons/newui/blankStateForwardPorts.svg", -1282779554, 2);

  @NotNull public static final Icon BlankStateKubernetesLogo = load("icons/newui/blankStateKubernetesLogo.svg", 397881801, 2);

  @NotNull public static final Icon BlankStateShowLogs = load("icons/newui/blankStateShowLogs.svg", 2103998002, 2);

  /**
   * <a href="icons/newui/close.svg">Preview</a>
   */
  @NotNull public static final Icon Close = load("icons/newui/close.svg", -190222181, 0);

  /**
   * <a href="icons/newui/clusterRole.svg">Preview</a>
   */
  @NotNull public static final Icon ClusterRole = load("icons/newui/clusterRole.svg", "icons/clusterRole.svg", -1373339410, 0);

  /**
   * <a href="icons/newui/clusterRoleBinding.svg">Preview</a>
   */
  @NotNull public static final Icon ClusterRoleBinding = load("icons/newui/clusterRoleBinding.svg", "icons/clusterRoleBinding.svg", -1805973423, 0);

  /**
   * <a href="icons/newui/configMap.svg">Preview</a>
   */
  @NotNull public static final Icon ConfigMap = load("icons/newui/configMap.svg", "icons/configMap.svg", 982618325, 0);

  /**
   * <a href="icons/newui/configuration.svg">Preview</a>
   */
  @NotNull public static final Icon Configuration = load("icons/newui/configuration.svg", "icons/configuration.svg", 1730621003, 0);

  /**
   * <a href="icons/newui/consoleCommand.svg">Preview</a>
   */
  @NotNull public static final Icon ConsoleCommand = load("icons/newui/consoleCommand.svg", -1665840002, 2);

  /**
   * Each field carries its own cache key literal, which is passed to IconManager as written and
   * computed nowhere in this class, so a new field supplies its own.
   */
  @NotNull public static final Icon Copy = load("icons/newui/copy.svg", 1274213333, 0);

  @NotNull public static final Icon CronJobs = load("icons/newui/cronJobs.svg", "icons/cronJobs.svg", -663492989, 0);

  /**
   * Two-path with flags 0, the same pairing used by most resource-kind icons such as ConfigMap,
   * Role and Namespace.
   */
  @NotNull public static final Icon CustomResource = load("icons/newui/customResource.svg", "icons/customResource.svg", -342428729, 0);

  @NotNull public static final Icon CustomResourceDefinition = load("icons/newui/customResourceDefinition.svg", "icons/customResourceDefinition.svg", -1942191671, 0);

  /**
   * Unlike CustomResourceDefinition just above, this variant has only an icons/newui file and
   * passes flags 2 rather than 0.
   */
  @NotNull public static final Icon CustomResourceDefinitionNamespace = load("icons/newui/customResourceDefinitionNamespace.svg", 1581726490, 2);

  /**
   * <a href="icons/newui/customResources.svg">Preview</a>
   */
  @NotNull public static final Icon CustomResources = load("icons/newui/customResources.svg", "icons/customResources.svg", 1222604581, 0);

  /**
   * DaemonSet and DaemonSets use separate SVG files in both directories, so the singular and
   * plural icons can be changed independently.
   */
  @NotNull public static final Icon DaemonSet = load("icons/newui/daemonSet.svg", "icons/daemonSet.svg", -425206117, 0);

  @NotNull public static final Icon DaemonSets = load("icons/newui/daemonSets.svg", "icons/daemonSets.svg", -420487805, 0);

  @NotNull public static final Icon Dbms = load("icons/newui/dbms.svg", -1658364001, 0);

  /**
   * Flags do not follow the path count: this two-path field passes 2, while CustomResources, also
   * two-path, passes 0.
   */
  @NotNull public static final Icon DebugWithTelepresence = load("icons/newui/debugWithTelepresence.svg", "icons/debugWithTelepresence.svg", -301097710, 2);

  /**
   * <a href="icons/newui/deployment.svg">Preview</a>
   */
  @NotNull public static final Icon Deployment = load("icons/newui/deployment.svg", 781645185, 2);

  /**
   * <a href="icons/newui/endpoints.svg">Preview</a>
   */
  @NotNull public static final Icon Endpoints = load("icons/newui/endpoints.svg", 7158591, 2);

  /**
   * The ephemeral container icons are single-path; the stopped variant below is a separate file,
   * not derived from this one.
   */
  @NotNull public static final Icon EphemeralContainer = load("icons/newui/ephemeralContainer.svg", -1739172530, 2);

  @NotNull public static final Icon EphemeralStoppedContainer = load("icons/newui/ephemeralStoppedContainer.svg", -1161812109, 2);

  /**
   * <a href="icons/newui/error.svg">Preview</a>
   */
  @NotNull public static final Icon Error = load("icons/newui/error.svg", -143235814, 0);

  @NotNull public static final Icon Events = load("icons/newui/events.svg", "icons/events.svg", 974985126, 0);

  /**
   * Failed is two-path with flags 2, while FailedScaled below is single-path with flags 0. Pending
   * and PendingScaled follow the same split.
   */
  @NotNull public static final Icon Failed = load("icons/newui/failed.svg", "icons/failed.svg", 267557439, 2);

  /**
   * <a href="icons/newui/failedScaled.svg">Preview</a>
   */
  @NotNull public static final Icon FailedScaled = load("icons/newui/failedScaled.svg", -1376726272, 0);

  @NotNull public static final Icon ForwardPorts = load("icons/newui/forwardPorts.svg", "icons/forwardPorts.svg", -347457403, 2);

  @NotNull public static final Icon Group = load("icons/newui/group.svg", -1735730765, 2);

  /**
   * <a href="icons/newui/helm.svg">Preview</a>
   */
  @NotNull public static final Icon Helm = load("icons/newui/helm.svg", "icons/helm.svg", 260478101, 0);

  /**
   * <a href="icons/newui/helmArchive.svg">Preview</a>
   */
  @NotNull public static final Icon HelmArchive = load("icons/newui/helmArchive.svg", "icons/helmArchive.svg", 1323751331, 0);

  /**
   * <a href="icons/newui/helmChart.svg">Preview</a>
   */
  @NotNull public static final Icon HelmChart = load("icons/newui/helmChart.svg", "icons/helmChart.svg", -267286820, 0);

  /**
   * Each Helm file icon in this run names a file of the same base name in both directories, except
   * HelmRequirementsYaml.
   */
  @NotNull public static final Icon HelmChartLock = load("icons/newui/helmChartLock.svg", "icons/helmChartLock.svg", -1171388976, 0);

  @NotNull public static final Icon HelmDirectory = load("icons/newui/helmDirectory.svg", "icons/helmDirectory.svg", 1715328867, 0);

  @NotNull public static final Icon HelmNotes = load("icons/newui/helmNotes.svg", "icons/helmNotes.svg", 284411925, 0);

  @NotNull public static final Icon HelmRequirementsLock = load("icons/newui/helmRequirementsLock.svg", "icons/helmRequirementsLock.svg", -1786999098, 0);

  /**
   * The base names differ here: icons/newui/helmRequirements.svg versus
   * icons/helmRequirementsYaml.svg. Renaming either resource means editing only its own argument.
   */
  @NotNull public static final Icon HelmRequirementsYaml = load("icons/newui/helmRequirements.svg", "icons/helmRequirementsYaml.svg", -230820001, 0);

  /**
   * <a href="icons/newui/helmUndeployable.svg">Preview</a>
   */
  @NotNull public static final Icon HelmUndeployable = load("icons/newui/helmUndeployable.svg", "icons/helmUndeployable.svg", -1893454289, 0);

  /**
   * <a href="icons/newui/helmUpdateGutter@14x14.svg">Preview</a>
   */
  @NotNull public static final Icon HelmUpdateGutter =
    load("icons/newui/helmUpdateGutter@14x14.svg", "icons/helmUpdateGutter.svg", 1618443821, 2);

  /**
   * <a href="icons/newui/helmValues.svg">Preview</a>
   */
  @NotNull public static final Icon HelmValues = load("icons/newui/helmValues.svg", "icons/helmValues.svg", -1179701001, 0);

  @NotNull public static final Icon HelmValuesSchemaJson = load("icons/newui/helmValuesSchemaJson.svg", "icons/helmValuesSchemaJson.svg", -587826233, 0);

  /**
   * <a href="icons/newui/horizontalPodAutoscaler.svg">Preview</a>
   */
  @NotNull public static final Icon HorizontalPodAutoscaler = load("icons/newui/horizontalPodAutoscaler.svg", -603604019, 2);

  /**
   * Two-path, flags 0.
   */
  @NotNull public static final Icon Ingress = load("icons/newui/ingress.svg", "icons/ingress.svg", 543233887, 0);

  /**
   * <a href="icons/newui/jobs.svg">Preview</a>
   */
  @NotNull public static final Icon Jobs = load("icons/newui/jobs.svg", "icons/jobs.svg", -499803702, 0);

  /**
   * The underscore appears only in the field name and in the icons file name; the icons/newui file
   * is kubernetesJ.svg. Kubernetes_Y below follows the same pattern.
   */
  @NotNull public static final Icon Kubernetes_J = load("icons/newui/kubernetesJ.svg", "icons/kubernetes_J.svg", 223554063, 2);

  @NotNull public static final Icon Kubernetes_Y = load("icons/newui/kubernetesY.svg", "icons/kubernetes_Y.svg", 1365158534, 0);

  /**
   * <a href="icons/newui/kustomize.svg">Preview</a>
   */
  @NotNull public static final Icon Kustomize = load("icons/newui/kustomize.svg", "icons/kustomize.svg", 796484258, 0);

  @NotNull public static final Icon LabelsGutter = load("icons/newui/labelsGutter@14x14.svg", "icons/labelsGutter.svg", 258029320, 2);

  @NotNull public static final Icon Limits = load("icons/newui/limits.svg", 346400489, 2);

  @NotNull public static final Icon ModStop = load("icons/newui/modStop.svg", 1754654580, 2);

  /**
   * <a href="icons/newui/namespace.svg">Preview</a>
   */
  @NotNull public static final Icon Namespace = load("icons/newui/namespace.svg", "icons/namespace.svg", 203654507, 0);

  /**
   * Two-path with flags 2, unlike the neighbouring Namespace and Network, which pass 0.
   */
  @NotNull public static final Icon NamespacedMark = load("icons/newui/namespacedMark.svg", "icons/namespacedMark.svg", -528777259, 2);

  @NotNull public static final Icon Network = load("icons/newui/network.svg", "icons/network.svg", -981341896, 0);

  @NotNull public static final Icon NetworkPolicy = load("icons/newui/networkPolicy.svg", 1130229886, 2);

  /**
   * <a href="icons/newui/node.svg">Preview</a>
   */
  @NotNull public static final Icon Node = load("icons/newui/node.svg", 262389871, 2);

  /**
   * Pairs with PendingScaled in the same way that Failed pairs with FailedScaled.
   */
  @NotNull public static final Icon Pending = load("icons/newui/pending.svg", "icons/pending.svg", -1877597845, 2);

  /**
   * <a href="icons/newui/pendingScaled.svg">Preview</a>
   */
  @NotNull public static final Icon PendingScaled = load("icons/newui/pendingScaled.svg", 1549283865, 0);

  @NotNull public static final Icon PersistentVolume = load("icons/newui/persistentVolume.svg", 619729972, 2);

  @NotNull public static final Icon PersistentVolumeClaim = load("icons/newui/persistentVolumeClaim.svg", 440037922, 2);

  /**
   * PersistentVolumes is two-path, but PersistentVolume and PersistentVolumeClaim above are
   * single-path with flags 2.
   */
  @NotNull public static final Icon PersistentVolumes = load("icons/newui/persistentVolumes.svg", "icons/persistentVolumes.svg", 2093288276, 0);

  /**
   * <a href="icons/newui/pod.svg">Preview</a>
   */
  @NotNull public static final Icon Pod = load("icons/newui/pod.svg", 825162670, 2);

  /**
   * Pods has files in both directories, while Pod above has only an icons/newui file.
   */
  @NotNull public static final Icon Pods = load("icons/newui/pods.svg", "icons/pods.svg", 871289491, 0);

  @NotNull public static final Icon PodSecurityPolicy = load("icons/newui/podSecurityPolicy.svg", -2113207824, 2);

  /**
   * <a href="icons/newui/ppWeb.svg">Preview</a>
   */
  @NotNull public static final Icon PpWeb = load("icons/newui/ppWeb.svg", -1766268776, 0);

  @NotNull public static final Icon Quota = load("icons/newui/quota.svg", 1002153085, 2);

  /**
   * Two-path with flags 2, like the other action-style icons AutoRefresh, ForwardPorts and
   * ShowLogs.
   */
  @NotNull public static final Icon RefreshKubernetesConfiguration = load("icons/newui/refreshKubernetesConfiguration.svg", "icons/refreshKubernetesConfiguration.svg", -1823351873, 2);

  @NotNull public static final Icon ReplicaSet = load("icons/newui/replicaSet.svg", 1436844725, 2);

  @NotNull public static final Icon ReplicaSets = load("icons/newui/replicaSets.svg", "icons/replicaSets.svg", -931540942, 0);

  /**
   * <a href="icons/newui/role.svg">Preview</a>
   */
  @NotNull public static final Icon Role = load("icons/newui/role.svg", "icons/role.svg", -888179523, 0);

  /**
   * <a href="icons/newui/roleBinding.svg">Preview</a>
   */
  @NotNull public static final Icon RoleBinding = load("icons/newui/roleBinding.svg", "icons/roleBinding.svg", -476975711, 0);

  @NotNull public static final Icon SelectorGutter = load("icons/newui/selectorGutter@14x14.svg", "icons/selectorGutter.svg", 1043357914, 2);

  @NotNull public static final Icon ServiceAccount = load("icons/newui/serviceAccount.svg", -69092475, 2);

  @NotNull public static final Icon Services = load("icons/newui/services.svg", "icons/services.svg", 1216266514, 0);

  /**
   * Single-path, flags 0.
   */
  @NotNull public static final Icon Show = load("icons/newui/show.svg", 414984561, 0);

  @NotNull public static final Icon ShowLogs = load("icons/newui/showLogs.svg", "icons/showLogs.svg", 213401576, 2);

  @NotNull public static final Icon SingleRunningContainer = load("icons/newui/singleRunningContainer.svg", 953203070, 2);

  @NotNull public static final Icon SingleStoppedContainer = load("icons/newui/singleStoppedContainer.svg", 1999713586, 2);

  /**
   * <a href="icons/newui/statefulSet.svg">Preview</a>
   */
  @NotNull public static final Icon StatefulSet = load("icons/newui/statefulSet.svg", -728690042, 2);

  @NotNull public static final Icon StorageClass = load("icons/newui/storageClass.svg", -2045896088, 2);

  /**
   * Two-path, flags 0, unlike StorageClass above, which is single-path with flags 2.
   */
  @NotNull public static final Icon Storages = load("icons/newui/storages.svg", "icons/storages.svg", 1874979321, 0);

  /**
   * Two-path with flags 2, whereas Success below has a single path and flags 0.
   */
  @NotNull public static final Icon Succeeded = load("icons/newui/succeeded.svg", "icons/succeeded.svg", 1419146274, 2);

  /**
   * <a href="icons/newui/success.svg">Preview</a>
   */
  @NotNull public static final Icon Success = load("icons/newui/success.svg", 282847188, 0);

  /**
   * <a href="icons/newui/toolWindowKubernetes.svg">Preview</a>
   */
  @NotNull public static final Icon ToolWindowKubernetes = load("icons/newui/toolWindowKubernetes.svg", "icons/toolWindowKubernetes.svg", 1848317147, 2);

  /**
   * <a href="icons/newui/toolWindowTimer.svg">Preview</a>
   */
  @NotNull public static final Icon ToolWindowTimer = load("icons/newui/toolWindowTimer.svg", -1656053103, 0);

  /**
   * <a href="icons/newui/user.svg">Preview</a>
   */
  @NotNull public static final Icon User = load("icons/newui/user.svg", 1868835079, 2);

  /**
   * <a href="icons/newui/volume.svg">Preview</a>
   */
  @NotNull public static final Icon Volume = load("icons/newui/volume.svg", -232100297, 2);

  /**
   * <a href="icons/newui/werf.svg">Preview</a>
   */
  @NotNull public static final Icon Werf = load("icons/newui/werf.svg", "icons/werf.svg", 252713816, 2);

  /**
   * <a href="icons/newui/workloads.svg">Preview</a>
   */
  @NotNull public static final Icon Workloads = load("icons/newui/workloads.svg", "icons/workloads.svg", 2010620907, 0);

  /**
   * Single-path helper: it returns whatever IconManager yields for the one resource path, without
   * checking or wrapping it.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    // Resolves the path against this class's class loader, so each path is relative to that
    // loader's resource roots and has no leading slash. IconManager.getInstance() is looked up
    // again on each call, once per field.
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, KubernetesIcons.class.getClassLoader(), cacheKey, flags);
    return icon;
  }

  /**
   * Every two-path field passes its icons/newui path as the first argument, which lands in
   * expUIPath. IconManager then receives it as its second path argument, with the icons path
   * first. For example, AutoRefresh passes icons/newui/autoRefresh.svg then icons/autoRefresh.svg,
   * so IconManager gets icons/autoRefresh.svg followed by icons/newui/autoRefresh.svg.
   */
  private static @NotNull Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    // Swapping path and expUIPath here would change which file IconManager receives in each
    // position for every two-path field at once, since they all share this call.
    Icon icon = IconManager.getInstance().loadRasterizedIcon(path, expUIPath, KubernetesIcons.class.getClassLoader(), cacheKey, flags);
    return icon;
  }
}
