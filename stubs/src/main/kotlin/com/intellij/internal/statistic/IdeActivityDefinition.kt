/* Stand-in for the IDE host: an activity of the usage statistics: a start event, stages and a finish. */
package com.intellij.internal.statistic

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.openapi.project.Project

class IdeActivityDefinition(val group: EventLogGroup, val parentActivity: IdeActivityDefinition?, val activityName: String?) {

  fun started(project: Project?): StructuredIdeActivity = StructuredIdeActivity(this)

  fun started(project: Project?, dataSupplier: (() -> List<EventPair<*>>)?): StructuredIdeActivity = StructuredIdeActivity(this)
}

/** One run of an activity. */
class StructuredIdeActivity(val definition: IdeActivityDefinition) {
  fun finished(dataSupplier: (() -> List<EventPair<*>>)?): StructuredIdeActivity = this
}
