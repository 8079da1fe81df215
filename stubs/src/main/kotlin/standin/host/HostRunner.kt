/* Stand-in for the IDE host: the host runner. It opens a project on a folder, loads plugin.xml,
   runs the startup activities, and drives one registered class per call, printing what comes back.
   Usage: HostRunner FOLDER VERB [ARGS...]; verbs: extensions. */
package standin.host

import com.intellij.openapi.util.Disposer
import java.nio.file.Paths
import kotlin.system.exitProcess

object HostRunner {
  @JvmStatic
  fun main(args: Array<String>) {
    if (args.size < 2) {
      System.err.println("usage: HostRunner FOLDER VERB [ARGS...]  (verbs: extensions)")
      exitProcess(2)
    }
    val application = HostApplication.start()
    val project = application.openProject(Paths.get(args[0]))
    val code = try {
      run(project, args[1], args.drop(2))
    }
    finally {
      Disposer.dispose(application)
    }
    if (code != 0) exitProcess(code)
  }

  fun run(project: HostProject, verb: String, args: List<String>): Int = when (verb) {
    "extensions" -> { extensions(project); 0 }
    else -> { System.err.println("unknown verb: $verb"); 2 }
  }

  /** Lists every registration of plugin.xml with the class created for it, or why none was. */
  fun extensions(project: HostProject) {
    for (registration in project.application.plugin.registrations) {
      val outcome = try {
        describe(create(project, registration))
      }
      catch (e: Throwable) {
        "failed: ${e.javaClass.simpleName}: ${e.message}"
      }
      println("${registration.kind}\t${registration.attributes["id"] ?: registration.attributes["serviceInterface"] ?: registration.className}\t$outcome")
    }
  }

  private fun describe(instance: Any?): String = if (instance == null) "nothing created" else "created ${instance.javaClass.name}"

  /** Creates the object the host would create for [registration]. */
  fun create(project: HostProject, registration: Registration): Any? {
    val application = project.application
    return when (registration.kind) {
      "com.intellij.applicationService" -> application.getService(Class.forName(registration.attributes["serviceInterface"] ?: registration.className))
      "com.intellij.projectService" -> project.getService(Class.forName(registration.attributes["serviceInterface"] ?: registration.className))
      else -> if (registration.className.isEmpty()) null else project.instantiate(Class.forName(registration.className))
    }
  }
}
