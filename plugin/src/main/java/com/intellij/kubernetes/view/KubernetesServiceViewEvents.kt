package com.intellij.kubernetes.view

import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewManager
import com.intellij.openapi.project.Project

/**
 * Selects [service] (a contributor or a descriptor below the Kubernetes root) in the services view
 * and brings its tool window up, without taking the focus.
 */
fun selectKubernetesService(project: Project, service: Any) {
  ServiceViewManager.getInstance(project).select(service, KubernetesServiceViewContributor::class.java, true, false)
}

/**
 * Tells the services view that [service] below the Kubernetes root changed in the way [eventType]
 * says, so the view asks for its presentation or its children again.
 */
fun fireKubernetesServiceChanged(project: Project, eventType: ServiceEventListener.EventType, service: Any) {
  project.messageBus
    .syncPublisher(ServiceEventListener.TOPIC)
    .handle(ServiceEventListener.ServiceEvent.createEvent(eventType, service, KubernetesServiceViewContributor::class.java))
}
