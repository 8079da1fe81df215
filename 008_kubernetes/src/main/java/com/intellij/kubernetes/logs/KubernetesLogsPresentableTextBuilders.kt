/*
 * Builds small HTML strings for the logs UI that describe selected and excluded patterns, log
 * sources, and a time window.
 */
package com.intellij.kubernetes.logs

import com.intellij.kubernetes.logs.pattern.matching.LogCluster
import com.intellij.kubernetes.view.nodes.workloads.KubernetesContainerObject
import com.intellij.openapi.util.NlsSafe

/**
 * Each section appears only when its list is non-empty, so two empty lists give bare html tags.
 */
@NlsSafe
internal fun buildPatternsDescriptionHtmlText(selectedPatterns: List<LogCluster>, excludedPatterns: List<LogCluster>): String = """
      <html>
      ${
    if (selectedPatterns.isNotEmpty()) """
      <b>Selected patterns:</b><br/>
      ${selectedPatterns.joinToString(separator = "<br/>") {it.toHTML()}}<br/>
      """ else ""
}
      ${
    if (excludedPatterns.isNotEmpty()) """
        <br/><b>Excluded patterns:</b><br/>
        ${excludedPatterns.joinToString(separator = "<br/>") {it.toHTML()}}<br/>
        """ else ""
}
      </html>
  """.trimIndent()

@NlsSafe
internal fun getFormattedSourcesHtml(podsByName: List<Pair<String, List<KubernetesContainerObject>>>, addEvents: Boolean): String {
    val addition = StringBuilder()
    addition.append("<html>")
    if (addEvents) addition.append("<b>Cluster Events</b>;&emsp;<br/>")
    // Only the first two pods are listed, each with at most two container names; a pod with 5
    // containers shows two names and then ", + 3 more".
    podsByName.take(2).forEach { (podName, containers) ->
        addition.append("<b>Pod:</b> $podName&emsp;")
        addition.append(containers.take(2).joinToString(", ") { it.name })
        if (containers.size > 2) addition.append(", + ${containers.size - 2} more")
        addition.append(";<br/>")
    }
    // With 4 pods holding 1, 2, 3 and 4 containers, this appends "+ 2 more pods with 7 more
    // containers".
    if (podsByName.size > 2) addition.append("+ ${podsByName.size - 2} more pods with ${podsByName.drop(2).sumOf { (_, containers) -> containers.size }} more containers")
    addition.append("</html>")
    return addition.toString()
}

@NlsSafe
internal fun getTimeSliceHtmlDescription(timeSlice: TimeSlice): String {
    val addition = StringBuilder()
    addition.append("<html>")
    // A null bound is left out, so an open-ended slice shows only its known side.
    if (timeSlice.beginTime != null) addition.append("<b>From:</b> ${prettyFormatInstant(timeSlice.beginTime)}<br/>")
    if (timeSlice.endTime != null) addition.append("<b>To:</b> ${prettyFormatInstant(timeSlice.endTime)}")
    addition.append("</html>")
    return addition.toString()
}
