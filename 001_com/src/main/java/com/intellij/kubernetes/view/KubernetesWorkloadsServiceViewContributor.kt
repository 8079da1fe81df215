/*
 * Defines the Kubernetes "Workloads" group node for the services view, built on the virtual-node
 * contributor base. The base receives a localized display name, an icon, a localized
 * refresh-action description, and eight selector lambdas that each pick one workload resource
 * kind. getServicesList supplies one child contributor per kind, listed in the same order as the
 * selectors. Each child gets this node as its parent and the project's all-namespaces setting.
 */
package com.intellij.kubernetes.view

import com.intellij.kubernetes.client.model.getKubernetesApiModel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

import icons.KubernetesIcons

class KubernetesWorkloadsServiceViewContributor(parentDisposable: Disposable, project: Project) :
  KubernetesVirtualNodeServiceViewContributor(KubernetesBundle.getText("KubernetesWorkloadsServiceViewContributor.descriptorName"),
                                              KubernetesIcons.Workloads,
                                              KubernetesBundle.getText("KubernetesWorkloadsServiceViewContributor.RefreshAction.description"),
                                              arrayOf({ pods },
                                                      { deployments },
                                                      {
                                                        // The selectors run pods, deployments, statefulSets,
                                                        // daemonSets, jobs, cronJobs, replicaSets, then
                                                        // replicationControllers; keep this order aligned
                                                        // with the child list in getServicesList when adding
                                                        // or removing a kind.
                                                        statefulSets
                                                      },
                                                      { daemonSets },
                                                      { jobs },
                                                      { cronJobs },
                                                      { replicaSets },
                                                      { replicationControllers }),
                                              parentDisposable,
                                              project) {
  // isAllNamespaces() is read once per child each time this list is built, so every child keeps
  // the setting in force at that call.
  override fun getServicesList(project: Project): List<KubernetesCachedValueBasedServiceViewContributor<*, *>> = listOf(
    KubernetesPodsServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()),
    KubernetesDeploymentsServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()),
    KubernetesStatefulSetsServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()),
    KubernetesDaemonSetsServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()),
    KubernetesJobsServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()),
    KubernetesCronJobsServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()),
    KubernetesReplicaSetsServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()),
    KubernetesReplicationControllersServiceViewContributor(this, project, project.getKubernetesApiModel().isAllNamespaces()))
}
