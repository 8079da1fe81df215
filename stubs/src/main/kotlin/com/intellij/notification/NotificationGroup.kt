/* Stand-in for the IDE host: a group of notifications (registered in plugin.xml with notificationGroup). */
package com.intellij.notification

import javax.swing.Icon

class NotificationGroup(val displayId: String, val displayType: NotificationDisplayType = NotificationDisplayType.BALLOON,
                        val toolWindowId: String? = null, val icon: Icon? = null) {
  fun createNotification(title: String, content: String, type: NotificationType): Notification =
    Notification(displayId, title, content, type).also { if (icon != null) it.icon = icon }

  fun createNotification(content: String, type: NotificationType): Notification = createNotification("", content, type)

  companion object {
    private val titles = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** The title the group was registered with, or its id. */
    @JvmStatic
    fun getGroupTitle(displayId: String): String? = titles[displayId] ?: displayId

    internal fun registerTitle(displayId: String, title: String) {
      titles[displayId] = title
    }
  }
}

/** Stand-in for the IDE host: the registry of notification groups, read from plugin.xml's notificationGroup entries. */
open class NotificationGroupManager {
  private val groups = java.util.concurrent.ConcurrentHashMap<String, NotificationGroup>()

  open fun getNotificationGroup(groupId: String): NotificationGroup = groups.computeIfAbsent(groupId) { id ->
    val registration = registrations().firstOrNull { it["id"] == id }
    // A missing or unknown displayType name falls back to BALLOON instead of failing.
    val type = registration?.get("displayType")?.let { runCatching { NotificationDisplayType.valueOf(it) }.getOrNull() } ?: NotificationDisplayType.BALLOON
    registration?.get("key")?.let { key ->
      val bundleName = registration["bundle"] ?: (standin.host.PluginXml::class.java.classLoader.getResource("messages/KubernetesBundle.properties")?.let { "messages.KubernetesBundle" })
      val title = bundleName?.let { runCatching { java.util.ResourceBundle.getBundle(it).getString(key) }.getOrNull() }
      if (title != null) NotificationGroup.registerTitle(id, title)
    }
    NotificationGroup(id, type, toolWindowId = registration?.get("toolWindowId"))
  }

  private fun registrations(): List<Map<String, String>> {
    val application = com.intellij.openapi.application.ApplicationManager.getApplication() as? standin.host.HostApplication ?: return emptyList()
    return application.plugin.registrations.filter { it.kind == "com.intellij.notificationGroup" }.map { it.attributes }
  }

  companion object {
    private val instance = NotificationGroupManager()

    @JvmStatic
    fun getInstance(): NotificationGroupManager = instance
  }
}
