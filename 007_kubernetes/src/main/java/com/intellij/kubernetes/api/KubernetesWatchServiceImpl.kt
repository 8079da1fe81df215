/*
 * Backend watch service for a project. It turns a Kubernetes entity and an API model into a
 * resource watch by handing both to KubernetesWatchFactory.
 */
package com.intellij.kubernetes.api

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.productMode.IdeProductMode
import io.kubernetes.client.common.KubernetesObject
import kotlinx.coroutines.CoroutineScope

class KubernetesWatchServiceImpl(
  private val project: Project
) : KubernetesWatchService {

  init {
    // Unlike the connection manager, frontend mode only logs an error here and construction still
    // completes.
    if (IdeProductMode.isFrontend) {
      logger<KubernetesWatchService>().error("KubernetesWatchService is not supposed to run in frontend mode")
    }
  }

  override suspend fun <T : KubernetesObject> createResourceWatch(
    entity: KubernetesEntity<T, *>,
    watchingScope: CoroutineScope,
    apiModel: KubernetesApiModelInterface
  ): KubernetesWatch<T>? {
    // Returns whatever the factory returns, including null, and runs the watch in the caller's
    // watchingScope.
    return KubernetesWatchFactory.createResourceWatch(entity, watchingScope, apiModel)
  }

}
