/* Stand-in for the IDE host: a topic whose events the back end sends to the front end of a project.
   Here they go to the listeners registered in plugin.xml (platform.rpc.projectRemoteTopicListener)
   for the topic, in this process. */
package com.intellij.platform.rpc.topics

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import kotlinx.serialization.KSerializer

class ProjectRemoteTopic<E : Any>(val id: String, val serializer: KSerializer<E>) {
  override fun toString(): String = "ProjectRemoteTopic($id)"
}

/** Hears the events of one topic. */
interface ProjectRemoteTopicListener<E : Any> {
  val topic: ProjectRemoteTopic<E>
  fun handleEvent(project: Project, event: E)

  companion object {
    const val EP_NAME: String = "com.intellij.platform.rpc.projectRemoteTopicListener"
  }
}

@Suppress("UNCHECKED_CAST")
fun <E : Any> ProjectRemoteTopic<E>.broadcast(project: Project, event: E) {
  val application = ApplicationManager.getApplication() as? standin.host.HostApplication ?: return
  for (listener in application.extensions(ProjectRemoteTopicListener.EP_NAME)) {
    if (listener is ProjectRemoteTopicListener<*> && listener.topic.id == id) {
      (listener as ProjectRemoteTopicListener<E>).handleEvent(project, event)
    }
  }
}
