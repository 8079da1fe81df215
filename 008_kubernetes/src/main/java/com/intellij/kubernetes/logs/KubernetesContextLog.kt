/*
 * Models one container log line or event as a timestamp, message and source container, parsed from
 * raw "timestamp message" text or built from a Kubernetes event. Instances order by timestamp,
 * then source, then message, so logs sharing a timestamp still sort the same way every time.
 * Rendering follows presentation settings, while size is one more than the length of the default
 * toString form.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.kubernetes.view.settings.KubernetesLogsSettings
import io.kubernetes.client.openapi.models.CoreV1Event
import java.time.Instant

internal open class KubernetesContextLog protected constructor(
    val timestamp: Instant,
    open val message: String,
    val sourceContainerObject: KubernetesContainerObject
) : Comparable<KubernetesContextLog> {

    val prettyTimestamp = prettyFormatInstant(timestamp)

    open val source: String
        get() = "${sourceContainerObject.parentPod.metadata?.name} ${sourceContainerObject.name}"

    /**
     * total characters of log line string representation
     */
    val size: Int
        get() = 1 + prettyTimestamp.length + 3 + source.length + 2 + message.length + 1

    /**
     * Indicates whether this log is produced from event rather than actual log.
     * See [KubernetesEventLog] for such logs.
     */
    open val isEvent: Boolean = false

    internal fun toString(options: KubernetesLogPresentationSettings): String =
        buildString {
            if (options.showTimestamp) append("[$prettyTimestamp]")
            if (options.showTimestamp && options.showSource) append("\t")
            if (options.showSource) append("($source)")
            // A tab goes before the message only if a timestamp or source was written, so
            // message-only output has no leading tab.
            if ((options.showSource || options.showTimestamp) && options.showMessage) append("\t")
            if (options.showMessage) append(message)
        }

    /**
     * Always prints all three parts, unlike the settings-based overload; its length is one less
     * than size.
     */
    override fun toString(): String {
        return "[${prettyTimestamp}]\t(${source})\t${message}"
    }

    override fun compareTo(other: KubernetesContextLog) = comparator.compare(this, other)

    companion object {
        private val comparator = compareBy<KubernetesContextLog> { it.timestamp }
            .thenBy { it.source }
            .thenBy { it.message }

        /**
         * @return parsed log entity, or null, if provided string can't be parsed as log
         */
        fun fromString(rawInput: String, source: KubernetesContainerObject): KubernetesContextLog? {
            // With the dropAnsi setting on, escape sequences are removed before splitting, so the
            // split and the timestamp parse work on the cleaned text.
            val input = if (KubernetesLogsSettings.getInstance().dropAnsi) stripAnsiCsi(rawInput) else rawInput
            // Splits at the first space only: "a b c" gives timestamp "a" and message "b c"; input
            // without any space is not a log and yields null.
            val index = input.indexOf(' ')
            if (index == -1) return null

            val timestamp = input.substring(0, index)
            val message = input.substring(index + 1)

            // An unparsable timestamp is logged and replaced by the current time, so the line is
            // kept instead of dropped.
            val instant = try {
                Instant.parse(timestamp)
            } catch (e: Exception) {
                LOG.warnWithDebug(input, e)
                Instant.now()
            }

            return KubernetesContextLog(instant, message, source)
        }

        fun fromEvent(event: CoreV1Event): KubernetesContextLog {
            // Events come back as the KubernetesEventLog subclass, which carries its own isEvent
            // value.
            return KubernetesEventLog(event)
        }
    }
}
