/* Stand-in for the IDE host: reads META-INF/plugin.xml: services, extensions, actions, listeners. */
package standin.host

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** One registration of plugin.xml: [kind] is the extension point or element, [className] the class created for it. */
data class Registration(val kind: String, val className: String, val attributes: Map<String, String>)

class PluginXml(val id: String, val registrations: List<Registration>) {
  val applicationServices: Map<String, String> = services("com.intellij.applicationService")
  val projectServices: Map<String, String> = services("com.intellij.projectService")

  private fun services(kind: String) = registrations.filter { it.kind == kind }
    .associate { (it.attributes["serviceInterface"] ?: it.className) to it.className }

  companion object {
    private val CLASS_ATTRIBUTES = listOf("serviceImplementation", "implementationClass", "implementation", "instance", "class", "factoryClass")

    fun load(classLoader: ClassLoader = PluginXml::class.java.classLoader): PluginXml {
      // Only this one file is read; files named by depends config-file or xi:include are not
      // merged in, unlike the IDE, which loads them into the same descriptor.
      val url = classLoader.getResource("META-INF/plugin.xml") ?: error("No META-INF/plugin.xml on the class path")
      val document = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
      val root = document.documentElement
      // With no id element the id here is "plugin", while the IDE falls back to the plugin's name.
      val id = root.childElements().firstOrNull { it.tagName == "id" }?.textContent?.trim() ?: "plugin"
      val registrations = mutableListOf<Registration>()
      for (section in root.childElements()) {
        when (section.tagName) {
          "extensions" -> {
            val ns = section.getAttribute("defaultExtensionNs").ifEmpty { "com.intellij" }
            for (extension in section.childElements()) {
              val className = CLASS_ATTRIBUTES.firstNotNullOfOrNull { extension.getAttribute(it).ifEmpty { null } }
                              ?: extension.childElements().firstOrNull { it.tagName == "className" }?.textContent?.trim() ?: ""
              registrations += Registration("$ns.${extension.tagName}", className, extension.attributeMap())
            }
          }
          "actions" -> collectActions(section, registrations)
          "applicationListeners", "projectListeners" -> for (listener in section.childElements()) {
            registrations += Registration(section.tagName, listener.getAttribute("class"), listener.attributeMap())
          }
        }
      }
      return PluginXml(id, registrations)
    }

    private fun collectActions(parent: Element, registrations: MutableList<Registration>) {
      for (element in parent.childElements()) {
        when (element.tagName) {
          "action" -> registrations += Registration("action", element.getAttribute("class"), element.attributeMap())
          "group" -> {
            registrations += Registration("group", element.getAttribute("class").ifEmpty { "com.intellij.openapi.actionSystem.DefaultActionGroup" }, element.attributeMap())
            collectActions(element, registrations)
          }
        }
      }
    }

    private fun Element.childElements(): List<Element> =
      (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

    private fun Element.attributeMap(): Map<String, String> =
      (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
  }
}
