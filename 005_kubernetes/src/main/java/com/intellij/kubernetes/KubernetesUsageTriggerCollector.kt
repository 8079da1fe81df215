/*
 * Declares the Kubernetes plugin's usage-statistics schema: one event log group whose events carry
 * string fields limited to fixed lists of action identifiers, plus a few plain, boolean, class and
 * count events. Callers pick one of the constants and log it through the matching event. Most
 * action events are wrapped in KubernetesEventWrapper or KubernetesEvent2Wrapper, which first
 * publish a plugin-used notification on the application message bus and then record the event. The
 * completion, telepresence, service-view, pattern-count and dialog-activity events are exposed
 * unwrapped, so logging them sends no such notification. Every event registers against GROUP while
 * the object initializes, so the declaration order of properties matters.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.eventLog.events.StringListEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.kubernetes.telepresence.debugWithTelepresence.DebugWithTelepresenceDialogStage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

/**
 * Singleton collector; the statistics platform reads its group through getGroup, and the plugin
 * logs through the public event properties below.
 */
@ApiStatus.Internal
object KubernetesUsageTriggerCollector : CounterUsagesCollector() {
  /**
   * Returns the same GROUP instance that every event here was registered on, so the platform sees
   * the full set of events.
   */
  override fun getGroup() = GROUP

  /**
   * Must stay above every registerEvent call: object properties initialize top to bottom, and an
   * event declared earlier would call into an uninitialized GROUP. The version identifies this
   * group's scheme; the list of events and allowed values below is what that version describes.
   */
  private val GROUP = EventLogGroup(id = "kubernetes.usages", version = 22)

  /**
   * Field-less events, logged with no payload. These are plain EventIds, not wrapped, so logging
   * them does not fire the plugin-used notification.
   */
  val SCHEMA_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.schema")
  val KIND_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.kind")
  val LABEL_KEY_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.label.key")
  val REMOVE_DUPLICATE_ENVVAR_FEATURE_ID: EventId = GROUP.registerEvent("inspection.remove.duplicate.envvar")
  val LABEL_CONTAINER_GUTTER_NAVIGATION_FEATURE_ID: EventId = GROUP.registerEvent("navigation.gutter.label.container")
  val HELMFILE_VALUES_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("helmfile.values.completion")
  val HELMFILE_VALUES_COMPLETION_INLINE_FEATURE_ID: EventId = GROUP.registerEvent("helmfile.values.completion.inline")

  /**
   * Allowed values for the action_id field of ACTION_TRIGGERED_EVENT; a value passed to that event
   * that is not in its list does not pass the field's validation.
   */
  const val APPLY_ACTION_ID = "apply"
  const val DELETE_ACTION_ID = "delete"
  const val RELOAD_CONTENT_ACTION_ID = "reload"
  const val COMPARE_WITH_CLUSTER_ACTION_ID = "compare-with-cluster"
  const val SET_CURRENT_CONTEXT_ACTION_ID = "change-context"
  const val VIEW_YAML_ACTION_ID = "view-yaml"
  const val DESCRIBE_RESOURCES_ACTION_ID = "describe-resources"
  const val DELETE_RESOURCES_ACTION_ID = "remove-resources"
  const val POD_FOLLOWING_ACTION_ID = "pod-following"
  const val POD_DOWNLOAD_ACTION_ID = "pod-download"
  const val POD_OPEN_CONSOLE_ACTION_ID = "pod-open-console"
  /**
   * Same string as the pod constant, so opening a console on a container is recorded as
   * "pod-open-console" and cannot be told apart in the data.
   */
  const val CONTAINER_OPEN_CONSOLE_ACTION_ID = POD_OPEN_CONSOLE_ACTION_ID
  const val POD_RUN_SHELL_ACTION_ID = "pod-run-shell-console"
  /**
   * Aliased like the console constant above: container and pod shell actions both record
   * "pod-run-shell-console".
   */
  const val CONTAINER_RUN_SHELL_ACTION_ID = POD_RUN_SHELL_ACTION_ID
  const val POD_FORWARD_PORT_ACTION_ID = "pod-forward-ports"
  const val POD_DEPLOYMENT_FOLLOW_ACTION_ID = "deployment-follow"
  const val DEPLOYMENT_DOWNLOAD_ACTION_ID = "deployment-download"
  const val CREATE_SECRET_ACTION_ID = "create-secret"
  const val EDIT_SECRET_ACTION_ID = "edit-secret"
  const val STOP_FORWARDING_ACTION_ID = "stop-forwarding"
  const val NAMESPACES_ACTION_ID = "namespaces"
  const val ALL_NAMESPACES_ACTION_ID = "all-namespaces"
  const val REFRESH_MODEL_ACTION_ID = "refresh-model"
  const val OPEN_KUBE_CONFIG_ACTION_ID = "open-kube-config"
  const val ADD_CONTEXT_ACTION_ID = "add-context"
  const val ATTACH_CONTEXT_ACTION_ID = "attach-context"
  const val PASTE_CONTEXT_CONTENT_ACTION_ID = "paste-context-content"
  const val REFRESH_CONFIGURATION_ACTION_ID = "refresh-configuration"
  const val TOGGLE_WATCHER_ACTION_ID = "toggle-watcher"
  const val INSTALL_KUBECTL_ACTION_ID = "install-kubectl"
  /**
   * Reuses the kubectl string, so installing helm is recorded as "install-kubectl".
   */
  const val INSTALL_HELM_ACTION_ID = INSTALL_KUBECTL_ACTION_ID
  const val HOW_TO_INSTALL_ACTION_ID = "how-to-install"
  const val FIND_USAGES_ACTION_ID = "find-usages"
  const val POD_FORWARD_PORT_INLAY_ACTION_ID = "pod-forward-ports.inlay"
  const val TOGGLE_INLAYS_ICONS_ONLY_ID = "toggle-inlays-icons-only"

  /**
   * Example: ACTION_TRIGGERED_EVENT.log(project, APPLY_ACTION_ID) first publishes pluginUsed, then
   * records "action.triggered" with action_id "apply". Because of the aliases above, the allowed
   * list holds some strings twice.
   */
  @ApiStatus.Internal
  val ACTION_TRIGGERED_EVENT = KubernetesEventWrapper(GROUP.registerEvent(
    /* eventId = */ "action.triggered",
    /* ...fields = */ EventFields.String(
    "action_id", listOf(
    APPLY_ACTION_ID,
    DELETE_ACTION_ID,
    RELOAD_CONTENT_ACTION_ID,
    COMPARE_WITH_CLUSTER_ACTION_ID,
    SET_CURRENT_CONTEXT_ACTION_ID,
    VIEW_YAML_ACTION_ID,
    DESCRIBE_RESOURCES_ACTION_ID,
    DELETE_RESOURCES_ACTION_ID,
    POD_FOLLOWING_ACTION_ID,
    POD_DOWNLOAD_ACTION_ID,
    POD_OPEN_CONSOLE_ACTION_ID,
    CONTAINER_OPEN_CONSOLE_ACTION_ID,
    POD_RUN_SHELL_ACTION_ID,
    CONTAINER_RUN_SHELL_ACTION_ID,
    POD_FORWARD_PORT_ACTION_ID,
    POD_DEPLOYMENT_FOLLOW_ACTION_ID,
    DEPLOYMENT_DOWNLOAD_ACTION_ID,
    CREATE_SECRET_ACTION_ID,
    EDIT_SECRET_ACTION_ID,
    STOP_FORWARDING_ACTION_ID,
    NAMESPACES_ACTION_ID,
    ALL_NAMESPACES_ACTION_ID,
    REFRESH_MODEL_ACTION_ID,
    OPEN_KUBE_CONFIG_ACTION_ID,
    ADD_CONTEXT_ACTION_ID,
    ATTACH_CONTEXT_ACTION_ID,
    PASTE_CONTEXT_CONTENT_ACTION_ID,
    REFRESH_CONFIGURATION_ACTION_ID,
    TOGGLE_WATCHER_ACTION_ID,
    INSTALL_KUBECTL_ACTION_ID,
    INSTALL_HELM_ACTION_ID,
    HOW_TO_INSTALL_ACTION_ID,
    FIND_USAGES_ACTION_ID,
    POD_FORWARD_PORT_INLAY_ACTION_ID,
    TOGGLE_INLAYS_ICONS_ONLY_ID
  )
  )
  ))

  /**
   * Allowed values for FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT; they share a "floating-toolbar."
   * prefix, so toolbar clicks stay distinct from the same actions logged through
   * ACTION_TRIGGERED_EVENT.
   */
  const val FLOATING_TOOLBAR_ADD_CONTEXT_ACTION_ID = "floating-toolbar.add-context"
  const val FLOATING_TOOLBAR_SELECT_CURRENT_CONTEXT_ACTION_ID = "floating-toolbar.select-current-context"
  const val FLOATING_TOOLBAR_SELECT_NAMESPACE_ACTION_ID = "floating-toolbar.select-namespace"
  const val FLOATING_TOOLBAR_APPLY_ACTION_ID = "floating-toolbar.apply"
  const val FLOATING_TOOLBAR_DELETE_ACTION_ID = "floating-toolbar.delete"
  const val FLOATING_TOOLBAR_RELOAD_CONTENT_ACTION_ID = "floating-toolbar.reload-content"
  const val FLOATING_TOOLBAR_COMPARE_WITH_CLUSTER_ACTION_ID = "floating-toolbar.compare-with-cluster"
  const val FLOATING_TOOLBAR_SHOW_CONTEXT_MENU_ACTION_ID = "floating-toolbar.context-menu.show"
  const val FLOATING_TOOLBAR_CANCEL_CONTEXT_MENU_ACTION_ID = "floating-toolbar.context-menu.cancel"

  /**
   * Single-field event wrapped so each logged toolbar action or menu open/cancel also fires the
   * plugin-used notification.
   */
  @ApiStatus.Internal
  val FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT = KubernetesEventWrapper(GROUP.registerEvent(
    /* eventId = */ "floating-toolbar.action.triggered",
    /* ...fields = */ EventFields.String(
    "action_id", listOf(
    FLOATING_TOOLBAR_ADD_CONTEXT_ACTION_ID,
    FLOATING_TOOLBAR_SELECT_CURRENT_CONTEXT_ACTION_ID,
    FLOATING_TOOLBAR_SELECT_NAMESPACE_ACTION_ID,
    FLOATING_TOOLBAR_APPLY_ACTION_ID,
    FLOATING_TOOLBAR_DELETE_ACTION_ID,
    FLOATING_TOOLBAR_RELOAD_CONTENT_ACTION_ID,
    FLOATING_TOOLBAR_COMPARE_WITH_CLUSTER_ACTION_ID,
    FLOATING_TOOLBAR_SHOW_CONTEXT_MENU_ACTION_ID,
    FLOATING_TOOLBAR_CANCEL_CONTEXT_MENU_ACTION_ID)),
    /* description = */ "Event triggered when a user calls an action from kubernetes floating toolbar in editor or opens/cancels a context menu on it."
  ))

  /**
   * Allowed values for the new_visibility field of FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT.
   */
  const val FLOATING_TOOLBAR_SELECT_ALWAYS_VISIBLE_ID = "always"
  const val FLOATING_TOOLBAR_SELECT_VISIBLE_ON_MOUSE_MOVE_ID = "on-mouse-move"
  const val FLOATING_TOOLBAR_SELECT_NEVER_SHOW_ID = "never"

  /**
   * Allowed values for the where_changed field of the same event.
   */
  const val FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_CONTEXT_MENU = "via-context-menu"
  const val FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_SETTINGS_PAGE = "via-settings-page"

  /**
   * Two-field event: callers pass the visibility first and the place of change second, matching
   * the field order here. Example: log(project, "never", "via-settings-page").
   */
  @ApiStatus.Internal
  val FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT = KubernetesEvent2Wrapper(GROUP.registerEvent(
    /* eventId = */ "floating-toolbar.change-visibility",
    /* ...fields = */ EventFields.String("new_visibility", listOf(FLOATING_TOOLBAR_SELECT_ALWAYS_VISIBLE_ID,
                                                                  FLOATING_TOOLBAR_SELECT_VISIBLE_ON_MOUSE_MOVE_ID,
                                                                  FLOATING_TOOLBAR_SELECT_NEVER_SHOW_ID)),
    EventFields.String("where_changed", listOf(FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_CONTEXT_MENU,
                                                                  FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_SETTINGS_PAGE)),
    /* description = */ "Event triggered when a user changes visibility of the kubernetes floating toolbar via " +
                        "the kubernetes plugin settings page or the floating toolbar context menu"
  ))

  /**
   * Allowed values for TELEPRESENCE_ACTION_TRIGGERED_EVENT.
   */
  const val TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID = "telepresence-create-interception"
  const val TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID = "telepresence-create-interception-from-list"
  const val TELEPRESENCE_CONNECT_ACTION_ID = "telepresence-connect"
  const val TELEPRESENCE_QUIT_ACTION_ID = "telepresence-quit"
  const val TELEPRESENCE_LEAVE_ACTION_ID = "telepresence-leave"
  const val TELEPRESENCE_INSTALL_TM_ACTION_ID = "telepresence-install-traffic-manager"
  const val TELEPRESENCE_INSTALL_ACTION_ID = "telepresence-install"
  const val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_RUN_CONFIGURATIONS_ACTION_ID = "telepresence-add-tunnel-for-debug-in-run-configurations"
  const val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_GUTTER_ACTION_ID = "telepresence-add-tunnel-for-debug-in-gutter"

  /**
   * Registered directly rather than through KubernetesEventWrapper, so logging a telepresence
   * action does not publish pluginUsed.
   */
  @ApiStatus.Internal
  val TELEPRESENCE_ACTION_TRIGGERED_EVENT = GROUP.registerEvent(
    /* eventId = */ "telepresence.action.triggered",
    /* ...fields = */  EventFields.String(
      "action_id", listOf(
      TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID,
      TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID,
      TELEPRESENCE_CONNECT_ACTION_ID,
      TELEPRESENCE_QUIT_ACTION_ID,
      TELEPRESENCE_LEAVE_ACTION_ID,
      TELEPRESENCE_INSTALL_TM_ACTION_ID,
      TELEPRESENCE_INSTALL_ACTION_ID,
      TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_RUN_CONFIGURATIONS_ACTION_ID,
      TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_GUTTER_ACTION_ID
    ))
  )

  /**
   * Extra field attached only to the finish event of the dialog activity below; its value is the
   * integer the caller passes when ending the activity.
   */
  val telepresenceAddTunnelForDebugDialogExitCode = IntEventField("exit_code")

  /**
   * An IDE activity records a start and a finish event. Stages and the exit code can only be
   * logged against an activity instance that was started from this object.
   */
  val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_SHOW = GROUP.registerIdeActivity(
    /* activityName = */ "telepresence.add.tunnel.for.debug.dialog.shown",
    finishEventAdditionalFields = arrayOf<EventField<*>>(telepresenceAddTunnelForDebugDialogExitCode))

  /**
   * Both fields accept only values listed by DebugWithTelepresenceDialogStage, so a stage name or
   * parameter missing from those lists does not pass validation.
   */
  val telepresenceAddTunnelForDebugDialogStageName = StringEventField.ValidatedByAllowedValues("name", DebugWithTelepresenceDialogStage.possibleFusStagesNames)
  val telepresenceAddTunnelForDebugDialogStageParams = StringListEventField.ValidatedByAllowedValues("params", DebugWithTelepresenceDialogStage.possibleFusParamsValues)

  /**
   * Stage event logged within a started dialog activity, carrying one stage name and a list of
   * parameter values.
   */
  val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_STAGE = TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_SHOW.registerStage("stage",
                                                                                                               telepresenceAddTunnelForDebugDialogStageName,
                                                                                                               telepresenceAddTunnelForDebugDialogStageParams)

  /**
   * Carries a single boolean result; the suppression keeps the IDE from flagging the property,
   * since nothing in this object refers to it.
   */
  @Suppress("unused")
  val TELEPRESENCE_CREATE_INTERCEPTION_PRELAUNCH_TASK_PERFORMED = GROUP.registerEvent("telepresence.create.interception.prelaunch.task.performed",
                                                                                      EventFields.Boolean("result"))

  /**
   * Carries a single boolean telling whether the task was changed; suppressed for the same reason
   * as the event above.
   */
  @Suppress("unused")
  val TELEPRESENCE_CREATE_INTERCEPTION_PRELAUNCH_TASK_EDITED =
    GROUP.registerEvent("telepresence.create.interception.prelaunch.task.started.edited",
                        EventFields.Boolean("changed"))

  /**
   * Records the class of the selected service-view provider rather than a string value; not
   * wrapped, so no plugin-used notification is sent.
   */
  @ApiStatus.Internal
  val SERVICE_VIEW_SELECTED_EVENT = GROUP.registerEvent(
    /* eventId = */ "service.view.selected",
    EventFields.Class("provider_class")
  )

  /**
   * Allowed values for WATCH_API_ACTION_TRIGGERED; connect, start and get attempts each have
   * separate success, failure or forbidden outcome values.
   */
  const val WATCH_API_CONNECT_CLUSTER_ACTION_ID = "watch-api-connect-cluster"
  const val WATCH_API_CONNECT_CLUSTER_ACTION_FAILED_ID = "watch-api-connect-cluster-failed"
  const val WATCH_API_CONNECT_CLUSTER_ACTION_SUCCESS_ID = "watch-api-connect-cluster-success"
  const val WATCH_API_DISCONNECT_CLUSTER_ACTION_ID = "watch-api-disconnect-cluster"
  const val START_WATCH_ACTION_ID = "start-watch-action-id"
  const val WATCH_SUCCESSFULLY_STARTED_ID = "watch-successfully-started"
  const val WATCH_FAILED_TO_START_ID = "watch-failed-to-start"
  const val WATCH_FORBIDDEN_ID = "watch-action-forbidden"
  const val GET_FORBIDDEN_ID = "manual-get-action-forbidden"
  const val MANUAL_GET_CALLED = "manual-get-action-called"
  const val MANUAL_GET_CALLED_NAMESPACES = "manual-get-action-called-namespaced"

  /**
   * Single-field wrapped event shared by every watch and manual-get outcome listed above.
   */
  @ApiStatus.Internal
  val WATCH_API_ACTION_TRIGGERED = KubernetesEventWrapper(GROUP.registerEvent(
    /* eventId = */ "watch.api.usage",
    EventFields.String("action_id", listOf(WATCH_API_CONNECT_CLUSTER_ACTION_ID,
                                           WATCH_API_CONNECT_CLUSTER_ACTION_FAILED_ID,
                                           WATCH_API_CONNECT_CLUSTER_ACTION_SUCCESS_ID,
                                           WATCH_SUCCESSFULLY_STARTED_ID,
                                           WATCH_API_DISCONNECT_CLUSTER_ACTION_ID,
                                           START_WATCH_ACTION_ID,
                                           WATCH_FAILED_TO_START_ID,
                                           WATCH_FORBIDDEN_ID,
                                           GET_FORBIDDEN_ID,
                                           MANUAL_GET_CALLED,
                                           MANUAL_GET_CALLED_NAMESPACES,
    ))
  ))

  /**
   * Allowed values for LOGS_API_ACTION_TRIGGERED.
   */
  const val LOGS_LOG_TAB_OPENED_ACTION_ID = "logs-log-tab-opened-action"
  const val LOGS_LOG_TEXT_FILTER_USED_ACTION_ID = "logs-log-text-filter-used-action"
  const val LOGS_CLEAR_LOGS_FILTERS_ACTION_ID = "logs-clear-logs-filter-used-action"
  const val LOGS_LOG_TEXT_FILTER_MATCH_CASE_SELECTED_ACTION_ID = "logs-log-text-filter-match-case-selected"
  const val LOGS_LOG_TEXT_FILTER_USE_REGEX_SELECTED_ACTION_ID = "logs-log-text-filter-use-regex-selected"
  const val LOGS_SELECT_DATE_TIME_ACTION_ID = "logs-select-date-time-action"
  const val LOGS_SELECT_DATE_TIME_SHOW_LAST_HOUR_ACTION_ID = "logs-select-date-time-show-last-hour-action"
  const val LOGS_SELECT_DATE_TIME_SHOW_LAST_24_HOURS_ACTION_ID = "logs-select-date-time-show-last-24-hours-action"
  const val LOGS_SELECT_DATE_TIME_FIELD_FROM_SELECTED_ACTION_ID = "logs-select-date-time-field-from-selected"
  const val LOGS_SELECT_DATE_TIME_FIELD_TO_SELECTED_ACTION_ID = "logs-select-date-time-field-to-selected"
  const val LOGS_PATTERN_MATCHING_OPENED_ACTION_ID = "logs-pattern-matching-opened"
  const val LOGS_ONE_PATTERNS_SELECTED_ID = "logs-one-patterns-selected"
  const val LOGS_ONE_PATTERNS_EXCLUDED_ID = "logs-one-patterns-excluded"
  /**
   * These two values are also the only allowed action_id values of LOGS_PATTERNS_COUNT_EVENT, so
   * they can be recorded either as plain actions or together with a count.
   */
  const val LOGS_PATTERNS_SELECTED_COUNT_ID = "logs-patterns-selected-count"
  const val LOGS_PATTERNS_EXCLUDED_COUNT_ID = "logs-patterns-excluded-count"
  const val LOGS_SELECT_COLUMNS_ACTION_ID = "logs-select-columns-action"
  const val LOGS_TIMESTAMP_COLUMN_SELECTED_ID = "logs-timestamp-column-selected"
  const val LOGS_TIMESTAMP_COLUMN_EXCLUDED_ID = "logs-timestamp-column-excluded"
  const val LOGS_SOURCE_COLUMN_SELECTED_ID = "logs-source-column-selected"
  const val LOGS_SOURCE_COLUMN_EXCLUDED_ID = "logs-source-column-excluded"
  const val LOGS_MESSAGE_COLUMN_SELECTED_ID = "logs-message-column-selected"
  const val LOGS_MESSAGE_COLUMN_EXCLUDED_ID = "logs-message-column-excluded"
  const val LOGS_HIGHLIGHT_NAVIGATION_ACTION_ID = "logs-highlight-navigation-action"
  const val LOGS_DOWNLOAD_LOGS_FROM_TAB_ACTION_ID = "logs-download-logs-from-tab-action"
  const val SHOW_LOGS_IN_EDITOR_SELECTED_ID = "show-logs-in-editor-selected"
  const val SHOW_LOGS_IN_SERVICES_SELECTED_ID = "show-logs-in-services-selected"

  /**
   * Wrapped single-field event for all log-viewer interactions listed above.
   */
  @ApiStatus.Internal
  val LOGS_API_ACTION_TRIGGERED = KubernetesEventWrapper(GROUP.registerEvent(
    /* eventId = */ "logs.api.action.triggered",
    EventFields.String("action_id", listOf(
      LOGS_LOG_TAB_OPENED_ACTION_ID,
      LOGS_CLEAR_LOGS_FILTERS_ACTION_ID,
      LOGS_LOG_TEXT_FILTER_USED_ACTION_ID,
      LOGS_LOG_TEXT_FILTER_MATCH_CASE_SELECTED_ACTION_ID,
      LOGS_LOG_TEXT_FILTER_USE_REGEX_SELECTED_ACTION_ID,
      LOGS_PATTERN_MATCHING_OPENED_ACTION_ID,
      LOGS_ONE_PATTERNS_SELECTED_ID,
      LOGS_ONE_PATTERNS_EXCLUDED_ID,
      LOGS_PATTERNS_SELECTED_COUNT_ID,
      LOGS_PATTERNS_EXCLUDED_COUNT_ID,
      LOGS_SELECT_COLUMNS_ACTION_ID,
      LOGS_TIMESTAMP_COLUMN_SELECTED_ID,
      LOGS_TIMESTAMP_COLUMN_EXCLUDED_ID,
      LOGS_SOURCE_COLUMN_SELECTED_ID,
      LOGS_SOURCE_COLUMN_EXCLUDED_ID,
      LOGS_MESSAGE_COLUMN_SELECTED_ID,
      LOGS_MESSAGE_COLUMN_EXCLUDED_ID,
      LOGS_SELECT_DATE_TIME_ACTION_ID,
      LOGS_SELECT_DATE_TIME_SHOW_LAST_HOUR_ACTION_ID ,
      LOGS_SELECT_DATE_TIME_SHOW_LAST_24_HOURS_ACTION_ID,
      LOGS_SELECT_DATE_TIME_FIELD_FROM_SELECTED_ACTION_ID,
      LOGS_SELECT_DATE_TIME_FIELD_TO_SELECTED_ACTION_ID,
      LOGS_HIGHLIGHT_NAVIGATION_ACTION_ID,
      LOGS_DOWNLOAD_LOGS_FROM_TAB_ACTION_ID,
      SHOW_LOGS_IN_EDITOR_SELECTED_ID,
      SHOW_LOGS_IN_SERVICES_SELECTED_ID
    ))
  ))

  /**
   * Not wrapped, so no plugin-used notification is sent. The count passes through RoundedInt,
   * which rounds it before recording, so exact pattern counts are not kept.
   */
  @ApiStatus.Internal
  val LOGS_PATTERNS_COUNT_EVENT = GROUP.registerEvent(
    /* eventId = */ "logs.patterns.count",
    EventFields.String("action_id", listOf(LOGS_PATTERNS_SELECTED_COUNT_ID, LOGS_PATTERNS_EXCLUDED_COUNT_ID)),
    EventFields.RoundedInt("count")
  )

  /**
   * Wraps a one-field event so that every log call first publishes pluginUsed and then delegates
   * to the wrapped event. The contravariant type lets an event declared for a wider value type
   * accept T.
   */
  @ApiStatus.Internal
  class KubernetesEventWrapper<T>(private val event: EventId1<in T>) {
    // Logs without a project. The notification is published before the event is recorded, so
    // listeners run even if recording later drops the value.
    fun log(value1: T) {
      firePluginUsed()
      event.log(value1)
    }

    // Same order as the project-less overload, but passes the project (which may be null) to the
    // event log.
    fun log(project: Project?, value1: T) {
      firePluginUsed()
      event.log(project, value1)
    }
  }

  /**
   * Two-value counterpart of KubernetesEventWrapper; the values must be given in the order the
   * event's fields were registered.
   */
  @ApiStatus.Internal
  class KubernetesEvent2Wrapper<T, P>(private val event: EventId2<in T, in P>) {
    /**
     * Publishes pluginUsed, then records both values without a project.
     */
    fun log(value1: T, value2: P) {
      firePluginUsed()
      event.log(value1, value2)
    }

    /**
     * Publishes pluginUsed, then records both values with the project (which may be null).
     */
    fun log(project: Project?, value1: T, value2: P) {
      firePluginUsed()
      event.log(project, value1, value2)
    }
  }

  /**
   * Uses a synchronous publisher on the application-level message bus, so every subscriber to
   * KubernetesPluginUsageListener.TOPIC runs on the calling thread before the event is logged.
   * This needs a running application from ApplicationManager.
   */
  private fun firePluginUsed() {
    ApplicationManager.getApplication().messageBus
      .syncPublisher(KubernetesPluginUsageListener.TOPIC)
      .pluginUsed()
  }
}
