/*
 * Supplies the Kubernetes plugin's shared Swing icons as public static constants, each created
 * once, when the class is initialized, by one of two private load helpers. Both helpers pass a
 * resource path, an integer cache key and an integer flag value to the platform IconManager,
 * together with this class's own class loader. Entries with two strings also supply a second path
 * under icons/newui as the alternate-UI path. Entries with one string name a single file that
 * already sits under icons/newui. Other code simply reads the fields; no call order is required,
 * because touching the class runs every load in declaration order.
 */
package com.intellij.kubernetes;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static constants and two private helpers, so outside code can use the icons but
 * cannot call the loaders directly.
 */
public final class KubernetesIcons {

  /**
   * Fields are assigned in textual order during class initialization. The cache key and the
   * trailing flag value, which is 0 or 2 in this file, are literals forwarded unchanged to
   * IconManager. They are not derived from the path here, so editing a path leaves its key exactly
   * as written.
   */
  @NotNull public static final Icon AutoRefresh = load("icons/autoRefresh.svg", "icons/newui/autoRefresh.svg", 595503221, 2);
  @NotNull public static final Icon ClusterRole = load("icons/clusterRole.svg", "icons/newui/clusterRole.svg", -1437513909, 0);
  @NotNull public static final Icon ClusterRoleBinding = load("icons/clusterRoleBinding.svg", "icons/newui/clusterRoleBinding.svg", -425175918, 0);
  @NotNull public static final Icon ConfigMap = load("icons/configMap.svg", "icons/newui/configMap.svg", 931056420, 0);
  @NotNull public static final Icon Configuration = load("icons/configuration.svg", "icons/newui/configuration.svg", 566440238, 0);
  @NotNull public static final Icon CronJobs = load("icons/cronJobs.svg", "icons/newui/cronJobs.svg", -1404210325, 0);
  @NotNull public static final Icon CustomResource = load("icons/customResource.svg", "icons/newui/customResource.svg", -1583240479, 0);
  @NotNull public static final Icon CustomResourceDefinition = load("icons/customResourceDefinition.svg", "icons/newui/customResourceDefinition.svg", 759101998, 0);
  @NotNull public static final Icon CustomResources = load("icons/customResources.svg", "icons/newui/customResources.svg", -236153146, 0);
  @NotNull public static final Icon DaemonSet = load("icons/daemonSet.svg", "icons/newui/daemonSet.svg", -151002179, 0);
  @NotNull public static final Icon DaemonSets = load("icons/daemonSets.svg", "icons/newui/daemonSets.svg", -1989375841, 0);
  @NotNull public static final Icon DebugWithTelepresence = load("icons/debugWithTelepresence.svg", "icons/newui/debugWithTelepresence.svg", -675669746, 2);
  /**
   * Deployment and the other one-string entries use the three-argument overload. The icons/newui
   * file named here is therefore the only path supplied, and no separate alternate path reaches
   * IconManager.
   */
  @NotNull public static final Icon Deployment = load("icons/newui/deployment.svg", -1167023998, 2);
  @NotNull public static final Icon Endpoints = load("icons/newui/endpoints.svg", 242565202, 2);
  @NotNull public static final Icon Events = load("icons/events.svg", "icons/newui/events.svg", -1892636701, 0);
  @NotNull public static final Icon Failed = load("icons/failed.svg", "icons/newui/failed.svg", -94051102, 2);
  @NotNull public static final Icon ForwardPorts = load("icons/forwardPorts.svg", "icons/newui/forwardPorts.svg", -347457403, 2);
  @NotNull public static final Icon Group = load("icons/newui/group.svg", -1273725690, 2);
  @NotNull public static final Icon Helm = load("icons/helm.svg", "icons/newui/helm.svg", 233348776, 0);
  @NotNull public static final Icon HelmArchive = load("icons/helmArchive.svg", "icons/newui/helmArchive.svg", -1957286668, 0);
  @NotNull public static final Icon HelmChart = load("icons/helmChart.svg", "icons/newui/helmChart.svg", -1954499384, 0);
  @NotNull public static final Icon HelmChartLock = load("icons/helmChartLock.svg", "icons/newui/helmChartLock.svg", -1260717236, 0);
  @NotNull public static final Icon HelmDirectory = load("icons/helmDirectory.svg", "icons/newui/helmDirectory.svg", -852420969, 0);
  @NotNull public static final Icon HelmNotes = load("icons/helmNotes.svg", "icons/newui/helmNotes.svg", 2146077566, 0);
  @NotNull public static final Icon HelmRequirementsLock = load("icons/helmRequirementsLock.svg", "icons/newui/helmRequirementsLock.svg", 615811368, 0);
  /**
   * The alternate path need not repeat the first file name: helmRequirementsYaml.svg pairs with
   * helmRequirements.svg. Renaming either file means updating only its own string in this call.
   */
  @NotNull public static final Icon HelmRequirementsYaml = load("icons/helmRequirementsYaml.svg", "icons/newui/helmRequirements.svg", -1255317304, 0);
  @NotNull public static final Icon HelmUndeployable = load("icons/helmUndeployable.svg", "icons/newui/helmUndeployable.svg", -620934505, 0);
  @NotNull public static final Icon HelmUpdateGutter = load("icons/helmUpdateGutter.svg", "icons/newui/helmUpdateGutter@14x14.svg", -1549211222, 2);
  @NotNull public static final Icon HelmValues = load("icons/helmValues.svg", "icons/newui/helmValues.svg", -1368460457, 0);
  @NotNull public static final Icon HelmValuesSchemaJson = load("icons/helmValuesSchemaJson.svg", "icons/newui/helmValuesSchemaJson.svg", 967621987, 0);
  @NotNull public static final Icon HorizontalPodAutoscaler = load("icons/newui/horizontalPodAutoscaler.svg", 1051456092, 2);
  @NotNull public static final Icon Ingress = load("icons/ingress.svg", "icons/newui/ingress.svg", -1818847830, 0);
  @NotNull public static final Icon Jobs = load("icons/jobs.svg", "icons/newui/jobs.svg", 1334705636, 0);
  /**
   * The underscore in the field name and the first file name is dropped in the alternate path, so
   * kubernetes_J.svg pairs with kubernetesJ.svg. Kubernetes_Y follows the same pattern.
   */
  @NotNull public static final Icon Kubernetes_J = load("icons/kubernetes_J.svg", "icons/newui/kubernetesJ.svg", -1834856782, 2);
  @NotNull public static final Icon Kubernetes_Y = load("icons/kubernetes_Y.svg", "icons/newui/kubernetesY.svg", 330320741, 0);
  @NotNull public static final Icon Kustomize = load("icons/kustomize.svg", "icons/newui/kustomize.svg", -1646276494, 0);
  @NotNull public static final Icon LabelsGutter = load("icons/labelsGutter.svg", "icons/newui/labelsGutter@14x14.svg", -1287061831, 2);
  @NotNull public static final Icon Limits = load("icons/newui/limits.svg", 435108937, 2);
  @NotNull public static final Icon ModStop = load("icons/newui/modStop.svg", 242774849, 2);
  @NotNull public static final Icon Namespace = load("icons/namespace.svg", "icons/newui/namespace.svg", -1166065854, 0);
  @NotNull public static final Icon NamespacedMark = load("icons/namespacedMark.svg", "icons/newui/namespacedMark.svg", -1697766995, 2);
  @NotNull public static final Icon Network = load("icons/network.svg", "icons/newui/network.svg", -1047379926, 0);
  @NotNull public static final Icon NetworkPolicy = load("icons/newui/networkPolicy.svg", 265854757, 2);
  @NotNull public static final Icon Node = load("icons/newui/node.svg", -2109327906, 2);
  @NotNull public static final Icon Pending = load("icons/pending.svg", "icons/newui/pending.svg", -1070043478, 2);
  @NotNull public static final Icon PersistentVolume = load("icons/newui/persistentVolume.svg", -218877200, 2);
  @NotNull public static final Icon PersistentVolumeClaim = load("icons/newui/persistentVolumeClaim.svg", -1252666589, 2);
  @NotNull public static final Icon PersistentVolumes = load("icons/persistentVolumes.svg", "icons/newui/persistentVolumes.svg", -1418778795, 0);
  @NotNull public static final Icon Pod = load("icons/newui/pod.svg", 414050078, 2);
  @NotNull public static final Icon Pods = load("icons/pods.svg", "icons/newui/pods.svg", -623964379, 0);
  @NotNull public static final Icon PodSecurityPolicy = load("icons/newui/podSecurityPolicy.svg", 389006477, 2);
  @NotNull public static final Icon Quota = load("icons/newui/quota.svg", 2102543353, 2);
  @NotNull public static final Icon RefreshKubernetesConfiguration = load("icons/refreshKubernetesConfiguration.svg", "icons/newui/refreshKubernetesConfiguration.svg", -1449779539, 2);
  @NotNull public static final Icon ReplicaSet = load("icons/newui/replicaSet.svg", -2040800525, 2);
  @NotNull public static final Icon ReplicaSets = load("icons/replicaSets.svg", "icons/newui/replicaSets.svg", -1905088907, 0);
  @NotNull public static final Icon Role = load("icons/role.svg", "icons/newui/role.svg", -5327622, 0);
  @NotNull public static final Icon RoleBinding = load("icons/roleBinding.svg", "icons/newui/roleBinding.svg", -242050533, 0);
  @NotNull public static final Icon SelectorGutter = load("icons/selectorGutter.svg", "icons/newui/selectorGutter@14x14.svg", 766292396, 2);
  @NotNull public static final Icon ServiceAccount = load("icons/newui/serviceAccount.svg", 1207076294, 2);
  @NotNull public static final Icon Services = load("icons/services.svg", "icons/newui/services.svg", 1216266514, 0);
  @NotNull public static final Icon ShowLogs = load("icons/showLogs.svg", "icons/newui/showLogs.svg", -551359516, 2);
  @NotNull public static final Icon StatefulSet = load("icons/newui/statefulSet.svg", -149795054, 2);
  @NotNull public static final Icon StorageClass = load("icons/newui/storageClass.svg", 1907574499, 2);
  @NotNull public static final Icon Storages = load("icons/storages.svg", "icons/newui/storages.svg", -7669483, 0);
  @NotNull public static final Icon Succeeded = load("icons/succeeded.svg", "icons/newui/succeeded.svg", -1704946119, 2);
  @NotNull public static final Icon ToolWindowKubernetes = load("icons/toolWindowKubernetes.svg", "icons/newui/toolWindowKubernetes.svg", -2072284457, 2);
  @NotNull public static final Icon User = load("icons/newui/user.svg", 1844520848, 2);
  @NotNull public static final Icon Volume = load("icons/newui/volume.svg", -242839276, 2);
  @NotNull public static final Icon Werf = load("icons/werf.svg", "icons/newui/werf.svg", -2004629212, 2);
  /**
   * Last constant in the list. No field here reads another, so a new icon can be inserted at any
   * position without changing how the existing fields are computed.
   */
  @NotNull public static final Icon Workloads = load("icons/workloads.svg", "icons/newui/workloads.svg", 333991148, 0);

  /**
   * Single-path loader: it fetches the platform IconManager singleton and supplies this class's
   * class loader for finding the resource. It returns whatever Icon the manager produces, passing
   * cacheKey and flags through untouched.
   */
  @NotNull
  private static Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, KubernetesIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * Two-path loader: it behaves like the single-path version except that expUIPath is handed to
   * IconManager alongside path. Both files share the one cacheKey and the one flags value given by
   * the caller.
   */
  @NotNull
  private static Icon load(@NotNull String path, @NotNull String expUIPath, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, KubernetesIcons.class.getClassLoader(), cacheKey, flags);
  }
}
