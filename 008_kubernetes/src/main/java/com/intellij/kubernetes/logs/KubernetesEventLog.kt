/*
 * Adapts a Kubernetes core event into a context log entry, deriving its timestamp, message and
 * source from the event's fields.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.view.nodes.workloads.EventContainerObject
import io.kubernetes.client.openapi.models.CoreV1Event
import java.time.Instant

/**
 * Timestamp prefers eventTime, then lastTimestamp, else the current instant; the empty message
 * passed up is superseded by the override.
 */
internal class KubernetesEventLog(val event: CoreV1Event) :
    KubernetesContextLog(
        timestamp = event.eventTime?.toInstant() ?: event.lastTimestamp?.toInstant() ?: Instant.now(),
        message = "",
        sourceContainerObject = EventContainerObject
    ) {
    override val message: String
        get() = "Type: ${event.type}\tReason: ${event.reason}\tMessage: ${event.message}"

    /**
     * Component "kubelet" and object "pod-a" give "kubelet pod-a"; both null gives "Cluster
     * Event".
     */
    override val source: String = listOfNotNull(event.source?.component, event.involvedObject?.name)
        .joinToString(" ")
        .ifEmpty { "Cluster Event" }

    override val isEvent: Boolean = true
}
