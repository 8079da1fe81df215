/*
 * Ties the backend lifetime of a transferred UI component to a frontend Disposable: when the
 * parent is disposed, an RPC asks the backend to dispose that component.
 */
package com.intellij.kubernetes.splitApi

import com.intellij.ide.rpc.ComponentDirectTransferId
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus

/**
 * Asks the backend to dispose the transferred component once [parentDisposable] is disposed.
 */
@ApiStatus.Internal
fun ComponentDirectTransferId.disposeWith(project: Project, parentDisposable: Disposable): ComponentDirectTransferId {
  Disposer.register(parentDisposable) {
    // The Disposer callback is not a suspend context, so the suspend RPC is launched on the
    // DisposingScopeProvider coroutine scope and not awaited.
    service<DisposingScopeProvider>().coroutineScope.launch {
      KubernetesLuxPanelsRpc.getInstanceAsync().dispose(project.projectId(), this@disposeWith)
    }
  }
  // Returns the receiver so the registration can be chained onto the call that produced the id.
  return this
}
