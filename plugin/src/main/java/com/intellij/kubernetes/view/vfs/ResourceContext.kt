/*
 * Pairs a Kubernetes object with its mapper, so that its text can be fetched from the cluster and
 * its place in the virtual tree can be worked out.
 */
package com.intellij.kubernetes.view.vfs

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.mappers.KubernetesResourceMapper
import com.intellij.openapi.project.Project
import io.kubernetes.client.common.KubernetesObject

class ResourceContext<T : KubernetesObject>(
  internal val resource: T,
  internal val mapper: KubernetesResourceMapper<T, *>,
  val read: Boolean = true
) {

  internal suspend fun getContent(apiModel: KubernetesApiModel): String {
    // Waits until the cluster is configured, then reads in the current context, passing the
    // inverse of read as the last flag.
    return apiModel.awaitClusterConfiguredAndGetExecutor().read(apiModel.currentContextObject, mapper.entity, resource, !read)
  }

  internal val resourceName: String get() = resource.metadata.name!!

  internal val directoryName get() = mapper.getDirectoryName()

  internal val rootDirectoryName get() = with(mapper) { resource.rootDirectoryName }
}

fun ResourceContext<*>.getRootDirectory(project: Project): KubernetesVirtualDirectory {
  val root = KubernetesVfsRoot.getInstance(project).rootDirectory
  // Yields root/rootDirectoryName/directoryName, or root/directoryName when there is no root
  // directory name, and reuses directories that already exist.
  return (rootDirectoryName?.let(root::mkdir) ?: root).mkdir(directoryName)
}
