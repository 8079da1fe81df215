/*
 * Creates a fixed set of icon constants, each built once when the class is initialized. Each
 * constant passes a classpath SVG path, an integer key and a flags value to one shared private
 * loader. That loader hands the request to the platform IconManager, using this class's own class
 * loader so the relative "icons/..." paths resolve against the resources packaged with this class.
 * Callers read the public static fields directly, and no call order is needed beyond normal class
 * initialization.
 */
package com.intellij.kubernetes;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Final, with only static members, so it serves purely as a holder of shared Icon constants and
 * cannot be subclassed.
 */
public final class KubernetesIcons {

  /**
   * Field initializers run in textual order during static initialization, so an exception thrown
   * by any load call would fail initialization of the whole class, not just that one icon.
   */
  public static final @NotNull Icon CronJobs = load("icons/cronJobs.svg", -1404210325, 0);
  public static final @NotNull Icon CustomResource = load("icons/customResource.svg", -1583240479, 0);
  public static final @NotNull Icon CustomResourceDefinition = load("icons/customResourceDefinition.svg", 759101998, 0);
  public static final @NotNull Icon CustomResources = load("icons/customResources.svg", -236153146, 0);
  public static final @NotNull Icon DaemonSets = load("icons/daemonSets.svg", -1989375841, 0);
  /**
   * Every field passes either 0 or 2 as flags; the value reaches the loader unchanged, so editing
   * it here affects only how this single icon is loaded.
   */
  public static final @NotNull Icon ForwardPorts = load("icons/forwardPorts.svg", -347457403, 2);
  public static final @NotNull Icon Events = load("icons/events.svg", -1892636701, 0);
  public static final @NotNull Icon Helm = load("icons/helm.svg", 233348776, 0);
  public static final @NotNull Icon HelmArchive = load("icons/helmArchive.svg", -1957286668, 0);
  public static final @NotNull Icon HelmChart = load("icons/helmChart.svg", -1954499384, 0);
  public static final @NotNull Icon HelmChartLock = load("icons/helmChartLock.svg", -1260717236, 0);
  public static final @NotNull Icon HelmDirectory = load("icons/helmDirectory.svg", -852420969, 0);
  public static final @NotNull Icon HelmNotes = load("icons/helmNotes.svg", 2146077566, 0);
  public static final @NotNull Icon HelmRequirementsYaml = load("icons/helmRequirementsYaml.svg", -1255317304, 0);
  public static final @NotNull Icon HelmRequirementsLock = load("icons/helmRequirementsLock.svg", 615811368, 0);
  public static final @NotNull Icon HelmValues = load("icons/helmValues.svg", -1368460457, 0);
  public static final @NotNull Icon HelmUpdateGutter = load("icons/helmUpdateGutter.svg", -1549211222, 2);
  public static final @NotNull Icon HelmValuesSchemaJson = load("icons/helmValuesSchemaJson.svg", 967621987, 0);
  public static final @NotNull Icon HelmUndeployable = load("icons/helmUndeployable.svg", -620934505, 0);
  public static final @NotNull Icon Configuration = load("icons/configuration.svg", 566440238, 0);
  public static final @NotNull Icon Jobs = load("icons/jobs.svg", 1334705636, 0);
  public static final @NotNull Icon Kubernetes_J = load("icons/kubernetes_J.svg", -1834856782, 2);
  public static final @NotNull Icon Kustomize = load("icons/kustomize.svg", -1646276494, 0);
  public static final @NotNull Icon Kubernetes_Y = load("icons/kubernetes_Y.svg", 330320741, 0);
  public static final @NotNull Icon LabelsGutter = load("icons/labelsGutter.svg", -1287061831, 2);
  public static final @NotNull Icon NamespacedMark = load("icons/namespacedMark.svg", -1697766995, 2);
  public static final @NotNull Icon Network = load("icons/network.svg", -1047379926, 0);
  public static final @NotNull Icon Pending = load("icons/pending.svg", -1070043478, 2);
  public static final @NotNull Icon Failed = load("icons/failed.svg", -94051102, 2);
  public static final @NotNull Icon ReplicaSets = load("icons/replicaSets.svg", -1905088907, 0);
  public static final @NotNull Icon Succeeded = load("icons/succeeded.svg", -1704946119, 2);
  public static final @NotNull Icon ShowLogs = load("icons/showLogs.svg", -551359516, 2);
  public static final @NotNull Icon Pods = load("icons/pods.svg", -623964379, 0);
  public static final @NotNull Icon PersistentVolumes = load("icons/persistentVolumes.svg", -1418778795, 0);
  public static final @NotNull Icon RefreshKubernetesConfiguration = load("icons/refreshKubernetesConfiguration.svg", -1449779539, 2);
  public static final @NotNull Icon Services = load("icons/services.svg", 1216266514, 0);
  public static final @NotNull Icon SelectorGutter = load("icons/selectorGutter.svg", 766292396, 2);
  public static final @NotNull Icon Storages = load("icons/storages.svg", -7669483, 0);
  public static final @NotNull Icon ToolWindowKubernetes = load("icons/toolWindowKubernetes.svg", -2072284457, 2);
  public static final @NotNull Icon Werf = load("icons/werf.svg", -2004629212, 2);
  public static final @NotNull Icon Workloads = load("icons/workloads.svg", 333991148, 0);

  /**
   * Adds only the class loader to its arguments; cacheKey and flags are forwarded exactly as each
   * field supplies them, and path is resolved by the class loader from its resource root, without
   * a leading slash.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    // The IconManager instance is fetched again on every call rather than stored in a field, so
    // each of the constants above goes through the same lookup.
    return IconManager.getInstance().loadRasterizedIcon(path, KubernetesIcons.class.getClassLoader(), cacheKey, flags);
  }
}
