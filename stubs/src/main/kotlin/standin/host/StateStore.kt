/* Stand-in for the IDE host: keeps the state of a PersistentStateComponent as a JSON file named after
   its @State, in the application's config folder or the project's .idea folder. */
package standin.host

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.introspect.AnnotatedMember
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector
import com.fasterxml.jackson.databind.json.JsonMapper
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import java.nio.file.Files
import java.nio.file.Path

object StateStore {
  private val mapper = JsonMapper.builder()
    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
    .enable(MapperFeature.USE_GETTERS_AS_SETTERS)
    .annotationIntrospector(object : JacksonAnnotationIntrospector() {
      // a component that is its own state, and the modification counter, are not settings
      override fun hasIgnoreMarker(m: AnnotatedMember): Boolean =
        m.name in setOf("getState", "getModificationCount") || super.hasIgnoreMarker(m)
    })
    .build()

  private fun fileOf(component: PersistentStateComponent<*>, directory: Path): Path? {
    val name = component.javaClass.getAnnotation(State::class.java)?.name ?: return null
    return directory.resolve("$name.json")
  }

  fun load(component: PersistentStateComponent<*>, directory: Path) {
    val file = fileOf(component, directory)
    val current = component.state
    if (file == null || current == null || !Files.isRegularFile(file)) {
      component.noStateLoaded()
      component.initializeComponent()
      return
    }
    @Suppress("UNCHECKED_CAST")
    (component as PersistentStateComponent<Any>).loadState(mapper.readValue(file.toFile(), current.javaClass))
    component.initializeComponent()
  }

  fun save(component: PersistentStateComponent<*>, directory: Path) {
    val file = fileOf(component, directory) ?: return
    val state = component.state ?: return
    Files.createDirectories(directory)
    Files.writeString(file, mapper.writeValueAsString(state))
  }
}
