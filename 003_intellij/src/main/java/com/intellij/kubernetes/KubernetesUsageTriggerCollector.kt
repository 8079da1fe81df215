/*
 * Declares the usage statistics event group for the Kubernetes plugin and the events that other
 * code logs through it. The EventId fields take no data and only record that a completion,
 * inspection or navigation feature was used, as the quick fix does with log(project). The two
 * EventId1 events carry an action_id string that is checked against an allowed list, so each
 * action constant and its list must be kept in step. Every event is registered on the single GROUP
 * instance that getGroup returns.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

import org.jetbrains.annotations.ApiStatus

object KubernetesUsageTriggerCollector : CounterUsagesCollector() {

   override fun getGroup() = GROUP

   /**
    * GROUP must stay declared above every registerEvent field, because object properties
    * initialize in source order and an event declared earlier would see GROUP as null. The second
    * argument is the group version passed to EventLogGroup.
    */
   private val GROUP = EventLogGroup(
      "kubernetes.usages",
      7)

   /**
    * Events without fields record only that the feature was used. The string passed to
    * registerEvent is the recorded event name, so renaming it changes what is collected.
    */
   val SCHEMA_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.schema")

   val KIND_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.kind")

   val LABEL_KEY_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.label.key")

   val REMOVE_DUPLICATE_ENVVAR_FEATURE_ID: EventId = GROUP.registerEvent("inspection.remove.duplicate.envvar")

   val LABEL_CONTAINER_GUTTER_NAVIGATION_FEATURE_ID: EventId = GROUP.registerEvent("navigation.gutter.label.container")

   /**
    * These are the allowed values for action_id in ACTION_TRIGGERED_EVENT. A new constant here
    * must also be added to the list below, or logging it will not pass validation.
    */
   const val APPLY_ACTION_ID = "apply"
   const val DELETE_ACTION_ID = "delete"
   const val RELOAD_CONTENT_ACTION_ID = "reload"
   const val COMPARE_WITH_CLUSTER_ACTION_ID = "compare-with-cluster"
   const val CHANGE_CONTEXT_ACTION_ID = "change-context"
   const val VIEW_YAML_ACTION_ID = "view-yaml"
   const val DESCRIBE_RESOURCES_ACTION_ID = "describe-resources"
   /**
    * The recorded value is remove-resources, which keeps this id distinct from DELETE_ACTION_ID's
    * delete in the collected data.
    */
   const val DELETE_RESOURCES_ACTION_ID = "remove-resources"
   const val POD_FOLLOWING_ACTION_ID = "pod-following"
   const val POD_DOWNLOAD_ACTION_ID = "pod-download"
   const val POD_OPEN_CONSOLE_ACTION_ID = "pod-open-console"
   const val POD_RUN_SHELL_ACTION_ID = "pod-run-shell-console"
   const val POD_FORWARD_PORT_ACTION_ID = "pod-forward-ports"
   const val POD_DEPLOYMENT_FOLLOW_ACTION_ID = "deployment-follow"
   const val DEPLOYMENT_DOWNLOAD_ACTION_ID = "deployment-download"
   const val CREATE_SECRET_ACTION_ID = "create-secret"
   const val STOP_FORWARDING_ACTION_ID = "stop-forwarding"
   const val NAMESPACES_ACTION_ID = "namespaces"
   const val ALL_NAMESPACES_ACTION_ID = "all-namespaces"
   const val REFRESH_MODEL_ACTION_ID = "refresh-model"
   const val OPEN_KUBE_CONFIG_ACTION_ID = "open-kube-config"
   const val ADDCONTEXT_ACTION_ID = "add-context"
   const val ATTACH_CONTEXT_ACTION_ID = "attach-context"
   const val REFRESH_CONFIGURATION_ACTION_ID = "refresh-configuration"
   const val TOGGLE_WATCHER_ACTION_ID = "toggle-watcher"
   const val INSTALL_KUBECTL_ACTION_ID = "install-kubectl"
   const val HOW_TO_INSTALL_ACTION_ID = "how-to-install"
   const val FIND_USAGES_ACTION_ID = "find-usages"

   /**
    * Logging this event with APPLY_ACTION_ID records action_id = apply. A Telepresence constant is
    * not in this list, so passing one here would not validate.
    */
   @ApiStatus.Internal
   val ACTION_TRIGGERED_EVENT: EventId1<String> = GROUP.registerEvent(
      "action.triggered",
      StringEventField.ValidatedByAllowedValues("action_id", listOf(
         APPLY_ACTION_ID,
         DELETE_ACTION_ID,
         RELOAD_CONTENT_ACTION_ID,
         COMPARE_WITH_CLUSTER_ACTION_ID,
         CHANGE_CONTEXT_ACTION_ID,
         VIEW_YAML_ACTION_ID,
         DESCRIBE_RESOURCES_ACTION_ID,
         DELETE_RESOURCES_ACTION_ID,
         POD_FOLLOWING_ACTION_ID,
         POD_DOWNLOAD_ACTION_ID,
         POD_OPEN_CONSOLE_ACTION_ID,
         POD_RUN_SHELL_ACTION_ID,
         POD_FORWARD_PORT_ACTION_ID,
         POD_DEPLOYMENT_FOLLOW_ACTION_ID,
         DEPLOYMENT_DOWNLOAD_ACTION_ID,
         CREATE_SECRET_ACTION_ID,
         STOP_FORWARDING_ACTION_ID,
         NAMESPACES_ACTION_ID,
         ALL_NAMESPACES_ACTION_ID,
         REFRESH_MODEL_ACTION_ID,
         OPEN_KUBE_CONFIG_ACTION_ID,
         ADDCONTEXT_ACTION_ID,
         ATTACH_CONTEXT_ACTION_ID,
         REFRESH_CONFIGURATION_ACTION_ID,
         TOGGLE_WATCHER_ACTION_ID,
         INSTALL_KUBECTL_ACTION_ID,
         HOW_TO_INSTALL_ACTION_ID,
         FIND_USAGES_ACTION_ID
      )))

   /**
    * Telepresence actions are validated by their own event and list, which is why they stay out of
    * ACTION_TRIGGERED_EVENT's list.
    */
   const val TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID = "telepresence-create-interception"
   const val TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID = "telepresence-create-interception-from-list"
   const val TELEPRESENCE_CONNECT_ACTION_ID = "telepresence-connect"
   const val TELEPRESENCE_QUIT_ACTION_ID = "telepresence-quit"
   const val TELEPRESENCE_LEAVE_ACTION_ID = "telepresence-leave"
   const val TELEPRESENCE_INSTALL_TM_ACTION_ID = "telepresence-install-traffic-manager"
   const val TELEPRESENCE_INSTALL_ACTION_ID = "telepresence-install"

   /**
    * This event uses the same field name, action_id, as the general event, but its own allowed
    * list of the seven Telepresence ids.
    */
   @ApiStatus.Internal
   val TELEPRESENCE_ACTION_TRIGGERED_EVENT: EventId1<String> = GROUP.registerEvent(
      "telepresence.action.triggered",
      StringEventField.ValidatedByAllowedValues("action_id", listOf(
         TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID,
         TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID,
         TELEPRESENCE_CONNECT_ACTION_ID,
         TELEPRESENCE_QUIT_ACTION_ID,
         TELEPRESENCE_LEAVE_ACTION_ID,
         TELEPRESENCE_INSTALL_TM_ACTION_ID,
         TELEPRESENCE_INSTALL_ACTION_ID)))

   /**
    * The field records the provider's class rather than a free string.
    */
   @ApiStatus.Internal
   val SERVICE_VIEW_SELECTED_EVENT = GROUP.registerEvent("service.view.selected", EventFields.Class("provider_class"))
}
