/*
 * Declares the Kubernetes plugin's usage-statistics scheme: one counter event group, the events
 * registered in it, and the string constants that callers pass as field values. Every event is
 * registered on GROUP while the object initializes, so the full scheme exists before the first log
 * call, and getGroup hands that same group to the statistics platform. Callers log either directly
 * through a registered event or through KubernetesEventWrapper and KubernetesEvent2Wrapper. The
 * wrappers first publish pluginUsed on the application message bus and only then write the event.
 * String fields take a fixed list of allowed values built from the constants, so any value a
 * caller logs must appear in its event's list.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.eventLog.events.StringListEventField
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.kubernetes.telepresence.debugWithTelepresence.DebugWithTelepresenceDialogStage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus.Internal

/**
 * Object property initializers run in declaration order, so GROUP has to stay above every
 * registerEvent call that uses it, or those calls would see it uninitialized.
 */
@Internal
object KubernetesUsageTriggerCollector : CounterUsagesCollector() {

  /**
   * The second argument is the group's version number, which the statistics platform records
   * alongside the group id; the events registered below make up the scheme for that version.
   */
  private val GROUP = EventLogGroup("kubernetes.usages", 24)
  /**
   * Returns the same GROUP instance the events were registered on, which is how this collector
   * exposes its scheme to the platform.
   */
  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  //completions
  val SCHEMA_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.schema")
  /**
   * These plain EventId fields carry no data and are logged directly, so they bypass
   * firePluginUsed; a call site logging one of them notifies no KubernetesPluginUsageListener
   * subscriber.
   */
  val KIND_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.kind")
  val LABEL_KEY_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("completion.label.key")
  val REMOVE_DUPLICATE_ENVVAR_FEATURE_ID: EventId = GROUP.registerEvent("inspection.remove.duplicate.envvar")

  //navigations
  val LABEL_CONTAINER_GUTTER_NAVIGATION_FEATURE_ID: EventId = GROUP.registerEvent("navigation.gutter.label.container")

  // helmfile editor
  val HELMFILE_VALUES_COMPLETION_FEATURE_ID: EventId = GROUP.registerEvent("helmfile.values.completion")
  /**
   * Registered separately from HELMFILE_VALUES_COMPLETION_FEATURE_ID, so the two helmfile
   * completion paths are counted as distinct events.
   */
  val HELMFILE_VALUES_COMPLETION_INLINE_FEATURE_ID: EventId = GROUP.registerEvent("helmfile.values.completion.inline")

  //kubernetes action ids
  const val APPLY_ACTION_ID: String = "apply"
  /**
   * These constants are the values callers pass to ACTION_TRIGGERED_EVENT; being const they are
   * inlined at call sites, and each one must also be listed in that event's allowed values below.
   */
  const val DELETE_ACTION_ID: String = "delete"
  const val RELOAD_CONTENT_ACTION_ID: String = "reload"
  const val COMPARE_WITH_CLUSTER_ACTION_ID: String = "compare-with-cluster"
  const val SET_CURRENT_CONTEXT_ACTION_ID: String = "change-context"
  const val VIEW_YAML_ACTION_ID: String = "view-yaml"
  const val DESCRIBE_RESOURCES_ACTION_ID: String = "describe-resources"
  const val DELETE_RESOURCES_ACTION_ID: String = "remove-resources"
  const val DOWNLOAD_LOGS_ACTION_ID: String = "download-logs"
  const val POD_OPEN_CONSOLE_ACTION_ID: String = "pod-open-console"
  const val CONTAINER_OPEN_CONSOLE_ACTION_ID: String = "pod-open-console"
  const val POD_RUN_SHELL_ACTION_ID: String = "pod-run-shell-console"
  const val CONTAINER_RUN_SHELL_ACTION_ID: String = "pod-run-shell-console"
  const val DEPLOYMENT_DOWNLOAD_ACTION_ID: String = "deployment-download"
  const val CREATE_SECRET_ACTION_ID: String = "create-secret"
  const val EDIT_SECRET_ACTION_ID: String = "edit-secret"
  const val NAMESPACES_ACTION_ID: String = "namespaces"
  const val ALL_NAMESPACES_ACTION_ID: String = "all-namespaces"
  const val REFRESH_MODEL_ACTION_ID: String = "refresh-model"
  const val OPEN_KUBE_CONFIG_ACTION_ID: String = "open-kube-config"
  const val ADD_CONTEXT_ACTION_ID: String = "add-context"
  const val ATTACH_CONTEXT_ACTION_ID: String = "attach-context"
  const val PASTE_CONTEXT_CONTENT_ACTION_ID: String = "paste-context-content"
  const val INSTALL_KUBECTL_ACTION_ID: String = "install-kubectl"
  const val INSTALL_HELM_ACTION_ID: String = "install-kubectl"
  const val HOW_TO_INSTALL_ACTION_ID: String = "how-to-install"
  const val FIND_USAGES_ACTION_ID: String = "find-usages"
  const val TOGGLE_INLAYS_ICONS_ONLY_ID: String = "toggle-inlays-icons-only"

  /**
   * Port-forwarding ids; the inlay variants are told apart by suffix, so a click on the inlay and
   * a hover over it are recorded as different values.
   */
  const val FORWARD_PORT_ACTION_ID: String = "pod-forward-ports"
  const val RESTART_FORWARD_PORT_ACTION_ID: String = "restart-forward-ports"
  const val FORWARD_PORT_INLAY_ACTION_ID: String = "pod-forward-ports.inlay.clicked"
  const val FORWARD_PORT_INLAY_HOVER_ACTION_ID: String = "pod-forward-ports.inlay.hover"
  const val STOP_FORWARDING_ACTION_ID: String = "stop-forwarding"
  const val STOP_FORWARDING_INLAY_ACTION_ID: String = "stop-forwarding.inlay"

  /**
   * Show and copy are each split into a click id and a hover id, giving four separate values for
   * the same environment-value inlay.
   */
  const val ENV_VALUE_INLAY_SHOW_ACTION_ID: String = "env-value.inlay.show.clicked"
  const val ENV_VALUE_INLAY_COPY_ACTION_ID: String = "env-value.inlay.copy.clicked"
  const val ENV_VALUE_INLAY_SHOW_HOVER_ACTION_ID: String = "env-value.inlay.show.hover"
  const val ENV_VALUE_INLAY_COPY_HOVER_ACTION_ID: String = "env-value.inlay.copy.hover"

  /**
   * Pod-status inlay ids follow the same pattern: two click ids, one per target, plus a single
   * hover id.
   */
  const val POD_STATUS_INLAY_OPEN_SERVICE_VIEW_ACTION_ID: String = "pod-status.inlay.open-service-view.clicked"
  const val POD_STATUS_INLAY_OPEN_LOGS_ACTION_ID: String = "pod-status.inlay.open-logs.clicked"
  const val POD_STATUS_INLAY_HOVER_ACTION_ID: String = "pod-status.inlay.hover"

  /**
   * EventFields.Class records the class of the selected node rather than a string, so no
   * allowed-value list is needed; the event is not wrapped and logs without publishing pluginUsed.
   */
  @Internal
  val SERVICE_VIEW_NODE_SELECTED_EVENT = GROUP.registerEvent("service.view.node.selected", EventFields.Class("node"))
  /**
   * Wraps a one-field event whose action_id must be one of the listed constants, so a new action
   * id has to be added both as a constant and to this list. For example,
   * ACTION_TRIGGERED_EVENT.log(project, APPLY_ACTION_ID) first publishes pluginUsed and then
   * records action.triggered with action_id set to apply.
   */
  @Internal
  val ACTION_TRIGGERED_EVENT = KubernetesEventWrapper(
    GROUP.registerEvent("action.triggered",
                        EventFields.String("action_id",
                                           listOf(APPLY_ACTION_ID,
                                                  DELETE_ACTION_ID,
                                                  RELOAD_CONTENT_ACTION_ID,
                                                  COMPARE_WITH_CLUSTER_ACTION_ID,
                                                  SET_CURRENT_CONTEXT_ACTION_ID,
                                                  VIEW_YAML_ACTION_ID,
                                                  DESCRIBE_RESOURCES_ACTION_ID,
                                                  DELETE_RESOURCES_ACTION_ID,
                                                  DOWNLOAD_LOGS_ACTION_ID,
                                                  POD_OPEN_CONSOLE_ACTION_ID,
                                                  CONTAINER_OPEN_CONSOLE_ACTION_ID,
                                                  POD_RUN_SHELL_ACTION_ID,
                                                  CONTAINER_RUN_SHELL_ACTION_ID,
                                                  DEPLOYMENT_DOWNLOAD_ACTION_ID,
                                                  CREATE_SECRET_ACTION_ID,
                                                  EDIT_SECRET_ACTION_ID,
                                                  NAMESPACES_ACTION_ID,
                                                  ALL_NAMESPACES_ACTION_ID,
                                                  REFRESH_MODEL_ACTION_ID,
                                                  OPEN_KUBE_CONFIG_ACTION_ID,
                                                  ADD_CONTEXT_ACTION_ID,
                                                  ATTACH_CONTEXT_ACTION_ID,
                                                  PASTE_CONTEXT_CONTENT_ACTION_ID,
                                                  INSTALL_KUBECTL_ACTION_ID,
                                                  INSTALL_HELM_ACTION_ID,
                                                  HOW_TO_INSTALL_ACTION_ID,
                                                  FIND_USAGES_ACTION_ID,
                                                  TOGGLE_INLAYS_ICONS_ONLY_ID,
                                                  FORWARD_PORT_INLAY_ACTION_ID,
                                                  FORWARD_PORT_INLAY_HOVER_ACTION_ID,
                                                  RESTART_FORWARD_PORT_ACTION_ID,
                                                  STOP_FORWARDING_ACTION_ID,
                                                  STOP_FORWARDING_INLAY_ACTION_ID,
                                                  FORWARD_PORT_ACTION_ID,
                                                  ENV_VALUE_INLAY_SHOW_ACTION_ID,
                                                  ENV_VALUE_INLAY_COPY_ACTION_ID,
                                                  ENV_VALUE_INLAY_SHOW_HOVER_ACTION_ID,
                                                  ENV_VALUE_INLAY_COPY_HOVER_ACTION_ID,
                                                  POD_STATUS_INLAY_OPEN_SERVICE_VIEW_ACTION_ID,
                                                  POD_STATUS_INLAY_OPEN_LOGS_ACTION_ID,
                                                  POD_STATUS_INLAY_HOVER_ACTION_ID)
                        )))

  // floating toolbar actions
  const val FLOATING_TOOLBAR_ADD_CONTEXT_ACTION_ID = "floating-toolbar.add-context"
  /**
   * Prefixed with floating-toolbar, so a toolbar apply is recorded as floating-toolbar.apply and
   * stays distinct from the plain apply value of ACTION_TRIGGERED_EVENT.
   */
  const val FLOATING_TOOLBAR_SELECT_CURRENT_CONTEXT_ACTION_ID = "floating-toolbar.select-current-context"
  const val FLOATING_TOOLBAR_SELECT_NAMESPACE_ACTION_ID = "floating-toolbar.select-namespace"
  const val FLOATING_TOOLBAR_APPLY_ACTION_ID = "floating-toolbar.apply"
  const val FLOATING_TOOLBAR_DELETE_ACTION_ID = "floating-toolbar.delete"
  const val FLOATING_TOOLBAR_RELOAD_CONTENT_ACTION_ID = "floating-toolbar.reload-content"
  const val FLOATING_TOOLBAR_COMPARE_WITH_CLUSTER_ACTION_ID = "floating-toolbar.compare-with-cluster"
  const val FLOATING_TOOLBAR_SHOW_CONTEXT_MENU_ACTION_ID = "floating-toolbar.context-menu.show"
  const val FLOATING_TOOLBAR_CANCEL_CONTEXT_MENU_ACTION_ID = "floating-toolbar.context-menu.cancel"

  /**
   * A separate event for floating-toolbar actions, wrapped the same way as ACTION_TRIGGERED_EVENT,
   * so each logged toolbar action also publishes pluginUsed.
   */
  @Internal
  val FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT = KubernetesEventWrapper(
    GROUP.registerEvent("floating-toolbar.action.triggered",
                        EventFields.String("action_id",
                                           listOf(FLOATING_TOOLBAR_ADD_CONTEXT_ACTION_ID,
                                                  FLOATING_TOOLBAR_SELECT_CURRENT_CONTEXT_ACTION_ID,
                                                  FLOATING_TOOLBAR_SELECT_NAMESPACE_ACTION_ID,
                                                  FLOATING_TOOLBAR_APPLY_ACTION_ID,
                                                  FLOATING_TOOLBAR_DELETE_ACTION_ID,
                                                  FLOATING_TOOLBAR_RELOAD_CONTENT_ACTION_ID,
                                                  FLOATING_TOOLBAR_COMPARE_WITH_CLUSTER_ACTION_ID,
                                                  FLOATING_TOOLBAR_SHOW_CONTEXT_MENU_ACTION_ID,
                                                  FLOATING_TOOLBAR_CANCEL_CONTEXT_MENU_ACTION_ID))))

  /**
   * Values for the new_visibility field of FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT.
   */
  const val FLOATING_TOOLBAR_SELECT_ALWAYS_VISIBLE_ID = "always"
  const val FLOATING_TOOLBAR_SELECT_VISIBLE_ON_MOUSE_MOVE_ID = "on-mouse-move"
  const val FLOATING_TOOLBAR_SELECT_NEVER_SHOW_ID = "never"
  /**
   * Values for the where_changed field; the two ids name the place from which the visibility was
   * changed.
   */
  const val FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_CONTEXT_MENU = "via-context-menu"
  const val FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_SETTINGS_PAGE = "via-settings-page"

  /**
   * A two-field event, so it uses KubernetesEvent2Wrapper; callers pass the new visibility first
   * and the place of change second, matching the order in which the fields are registered. For
   * example, log(project, FLOATING_TOOLBAR_SELECT_NEVER_SHOW_ID,
   * FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_SETTINGS_PAGE) records never and via-settings-page
   * after firing pluginUsed.
   */
  @Internal
  val FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT = KubernetesEvent2Wrapper(
    GROUP.registerEvent("floating-toolbar.change-visibility",
                        EventFields.String("new_visibility",
                                           listOf(FLOATING_TOOLBAR_SELECT_ALWAYS_VISIBLE_ID,
                                                  FLOATING_TOOLBAR_SELECT_VISIBLE_ON_MOUSE_MOVE_ID,
                                                  FLOATING_TOOLBAR_SELECT_NEVER_SHOW_ID)),
                        EventFields.String("where_changed",
                                           listOf(FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_CONTEXT_MENU,
                                                  FLOATING_TOOLBAR_CHANGE_VISIBILITY_VIA_SETTINGS_PAGE))))

  // Telepresence
  const val TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID = "telepresence-create-interception"
  /**
   * Telepresence action ids, all accepted by TELEPRESENCE_ACTION_TRIGGERED_EVENT below.
   */
  const val TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID = "telepresence-create-interception-from-list"
  const val TELEPRESENCE_CONNECT_ACTION_ID = "telepresence-connect"
  const val TELEPRESENCE_QUIT_ACTION_ID = "telepresence-quit"
  const val TELEPRESENCE_LEAVE_ACTION_ID = "telepresence-leave"
  const val TELEPRESENCE_INSTALL_TM_ACTION_ID = "telepresence-install-traffic-manager"
  const val TELEPRESENCE_INSTALL_ACTION_ID = "telepresence-install"
  const val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_RUN_CONFIGURATIONS_ACTION_ID = "telepresence-add-tunnel-for-debug-in-run-configurations"
  const val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_GUTTER_ACTION_ID = "telepresence-add-tunnel-for-debug-in-gutter"

  /**
   * Unlike the other action_id events, this one is used unwrapped, so logging it does not publish
   * pluginUsed; its allowed list still has to contain every telepresence id above.
   */
  @Internal
  val TELEPRESENCE_ACTION_TRIGGERED_EVENT = GROUP.registerEvent(
    "telepresence.action.triggered",
    EventFields.String("action_id",
                       listOf(TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID,
                              TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID,
                              TELEPRESENCE_CONNECT_ACTION_ID,
                              TELEPRESENCE_QUIT_ACTION_ID,
                              TELEPRESENCE_LEAVE_ACTION_ID,
                              TELEPRESENCE_INSTALL_TM_ACTION_ID,
                              TELEPRESENCE_INSTALL_ACTION_ID,
                              TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_RUN_CONFIGURATIONS_ACTION_ID,
                              TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_IN_GUTTER_ACTION_ID)))

  /**
   * An extra field for the finish event of the dialog activity below, through which the caller
   * supplies the dialog's exit code when the activity finishes.
   */
  val telepresenceAddTunnelForDebugDialogExitCode = IntEventField("exit_code")

  /**
   * registerIdeActivity registers the activity's start and finish events in GROUP;
   * finishEventAdditionalFields attaches exit_code to the finish event only.
   */
  val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_SHOW: IdeActivityDefinition = GROUP.registerIdeActivity(
    "telepresence.add.tunnel.for.debug.dialog.shown",
    finishEventAdditionalFields = arrayOf(telepresenceAddTunnelForDebugDialogExitCode))

  /**
   * Allowed values come from DebugWithTelepresenceDialogStage.possibleFusStagesNames, so a stage
   * name not listed there does not pass validation.
   */
  val telepresenceAddTunnelForDebugDialogStageName = StringEventField.ValidatedByAllowedValues("name", DebugWithTelepresenceDialogStage.possibleFusStagesNames)
  /**
   * The list-valued counterpart: each element of params is checked against
   * possibleFusParamsValues.
   */
  val telepresenceAddTunnelForDebugDialogStageParams = StringListEventField.ValidatedByAllowedValues("params", DebugWithTelepresenceDialogStage.possibleFusParamsValues)

  /**
   * A stage event of the dialog activity carrying name and params; stages are logged against an
   * activity started from TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_SHOW, between its start and
   * finish.
   */
  val TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_STAGE: VarargEventId = TELEPRESENCE_ADD_TUNNEL_FOR_DEBUG_DIALOG_SHOW.registerStage(
    "stage",
    telepresenceAddTunnelForDebugDialogStageName,
    telepresenceAddTunnelForDebugDialogStageParams)

  /**
   * Records the boolean outcome of the interception prelaunch task; logged directly, without
   * pluginUsed.
   */
  val TELEPRESENCE_CREATE_INTERCEPTION_PRELAUNCH_TASK_PERFORMED = GROUP.registerEvent(
    "telepresence.create.interception.prelaunch.task.performed",
    EventFields.Boolean("result")
  )

  /**
   * Records in a boolean field whether the prelaunch task was changed; it is also logged directly
   * like the event above.
   */
  val TELEPRESENCE_CREATE_INTERCEPTION_PRELAUNCH_TASK_EDITED = GROUP.registerEvent(
    "telepresence.create.interception.prelaunch.task.started.edited",
    EventFields.Boolean("changed")
  )

  /**
   * Records the provider class of the selected service view; like
   * SERVICE_VIEW_NODE_SELECTED_EVENT, it uses a class field and no wrapper.
   */
  @Internal
  val SERVICE_VIEW_SELECTED_EVENT = GROUP.registerEvent("service.view.selected", EventFields.Class("provider_class"))

  //watch api usage
  const val WATCH_API_CONNECT_CLUSTER_ACTION_ID: String = "watch-api-connect-cluster"
  /**
   * The connect, failed and success ids are separate values, so a connection attempt and its
   * outcome can be logged as distinct entries of WATCH_API_ACTION_TRIGGERED.
   */
  const val WATCH_API_CONNECT_CLUSTER_ACTION_FAILED_ID: String = "watch-api-connect-cluster-failed"
  const val WATCH_API_CONNECT_CLUSTER_ACTION_SUCCESS_ID: String = "watch-api-connect-cluster-success"
  const val WATCH_API_DISCONNECT_CLUSTER_ACTION_ID:String = "watch-api-disconnect-cluster"
  const val START_WATCH_ACTION_ID = "start-watch-action-id"
  const val WATCH_SUCCESSFULLY_STARTED_ID = "watch-successfully-started"
  const val WATCH_FAILED_TO_START_ID = "watch-failed-to-start"
  const val WATCH_FORBIDDEN_ID = "watch-action-forbidden"
  const val GET_FORBIDDEN_ID = "manual-get-action-forbidden"
  const val MANUAL_GET_CALLED = "manual-get-action-called"
  const val MANUAL_GET_CALLED_NAMESPACES = "manual-get-action-called-namespaced"

  /**
   * Wrapped, so every watch API value logged here also fires pluginUsed. The list order differs
   * from the declaration order of the constants, which has no effect because the list only defines
   * the allowed values.
   */
  @Internal
  val WATCH_API_ACTION_TRIGGERED = KubernetesEventWrapper(
    GROUP.registerEvent("watch.api.usage",
                        EventFields.String("action_id",
                                           listOf(WATCH_API_CONNECT_CLUSTER_ACTION_ID,
                                                  WATCH_API_CONNECT_CLUSTER_ACTION_FAILED_ID,
                                                  WATCH_API_CONNECT_CLUSTER_ACTION_SUCCESS_ID,
                                                  WATCH_SUCCESSFULLY_STARTED_ID,
                                                  WATCH_API_DISCONNECT_CLUSTER_ACTION_ID,
                                                  START_WATCH_ACTION_ID,
                                                  WATCH_FAILED_TO_START_ID,
                                                  WATCH_FORBIDDEN_ID,
                                                  GET_FORBIDDEN_ID,
                                                  MANUAL_GET_CALLED,
                                                  MANUAL_GET_CALLED_NAMESPACES))))

  // logs api usage
  const val LOGS_LOG_TAB_OPENED_ACTION_ID: String = "logs-log-tab-opened-action"
  /**
   * Values for LOGS_API_ACTION_TRIGGERED; the selected and excluded pairs give one value per
   * column and state, so toggling a column is recorded as a single string.
   */
  const val LOGS_LOG_TEXT_FILTER_USED_ACTION_ID: String = "logs-log-text-filter-used-action"
  const val LOGS_CLEAR_LOGS_FILTERS_ACTION_ID: String = "logs-clear-logs-filter-used-action"
  const val LOGS_LOG_TEXT_FILTER_MATCH_CASE_SELECTED_ACTION_ID: String = "logs-log-text-filter-match-case-selected"
  const val LOGS_LOG_TEXT_FILTER_USE_REGEX_SELECTED_ACTION_ID: String = "logs-log-text-filter-use-regex-selected"
  const val LOGS_PATTERN_MATCHING_OPENED_ACTION_ID: String = "logs-pattern-matching-opened"
  /**
   * These two ids are accepted by both LOGS_API_ACTION_TRIGGERED and LOGS_PATTERNS_COUNT_EVENT,
   * where the second event also carries a count.
   */
  const val LOGS_PATTERNS_SELECTED_COUNT_ID: String = "logs-patterns-selected-count"
  const val LOGS_PATTERNS_EXCLUDED_COUNT_ID: String = "logs-patterns-excluded-count"
  const val LOGS_SELECT_COLUMNS_ACTION_ID: String = "logs-select-columns-action"
  const val LOGS_TIMESTAMP_COLUMN_SELECTED_ID: String = "logs-timestamp-column-selected"
  const val LOGS_TIMESTAMP_COLUMN_EXCLUDED_ID: String = "logs-timestamp-column-excluded"
  const val LOGS_SOURCE_COLUMN_SELECTED_ID: String = "logs-source-column-selected"
  const val LOGS_SOURCE_COLUMN_EXCLUDED_ID: String = "logs-source-column-excluded"
  const val LOGS_MESSAGE_COLUMN_SELECTED_ID: String = "logs-message-column-selected"
  const val LOGS_MESSAGE_COLUMN_EXCLUDED_ID: String = "logs-message-column-excluded"
  const val LOGS_HIGHLIGHT_NAVIGATION_ACTION_ID: String = "logs-highlight-navigation-action"
  const val LOGS_DOWNLOAD_LOGS_FROM_TAB_ACTION_ID: String = "logs-download-logs-from-tab-action"
  const val SHOW_LOGS_IN_EDITOR_SELECTED_ID: String = "show-logs-in-editor-selected"
  const val SHOW_LOGS_IN_SERVICES_SELECTED_ID: String = "show-logs-in-services-selected"

  /**
   * A wrapped one-field event for log-view actions; as with the others, a new logs id must be
   * declared above and added to this list.
   */
  @Internal
  val LOGS_API_ACTION_TRIGGERED = KubernetesEventWrapper(
    GROUP.registerEvent("logs.api.action.triggered",
                        EventFields.String("action_id",
                                           listOf(LOGS_LOG_TAB_OPENED_ACTION_ID,
                                                  LOGS_CLEAR_LOGS_FILTERS_ACTION_ID,
                                                  LOGS_LOG_TEXT_FILTER_USED_ACTION_ID,
                                                  LOGS_LOG_TEXT_FILTER_MATCH_CASE_SELECTED_ACTION_ID,
                                                  LOGS_LOG_TEXT_FILTER_USE_REGEX_SELECTED_ACTION_ID,
                                                  LOGS_PATTERN_MATCHING_OPENED_ACTION_ID,
                                                  LOGS_PATTERNS_SELECTED_COUNT_ID,
                                                  LOGS_PATTERNS_EXCLUDED_COUNT_ID,
                                                  LOGS_SELECT_COLUMNS_ACTION_ID,
                                                  LOGS_TIMESTAMP_COLUMN_SELECTED_ID,
                                                  LOGS_TIMESTAMP_COLUMN_EXCLUDED_ID,
                                                  LOGS_SOURCE_COLUMN_SELECTED_ID,
                                                  LOGS_SOURCE_COLUMN_EXCLUDED_ID,
                                                  LOGS_MESSAGE_COLUMN_SELECTED_ID,
                                                  LOGS_MESSAGE_COLUMN_EXCLUDED_ID,
                                                  LOGS_HIGHLIGHT_NAVIGATION_ACTION_ID,
                                                  LOGS_DOWNLOAD_LOGS_FROM_TAB_ACTION_ID,
                                                  SHOW_LOGS_IN_EDITOR_SELECTED_ID,
                                                  SHOW_LOGS_IN_SERVICES_SELECTED_ID))))

  /**
   * Pairs an action_id limited to the two pattern-count ids with a RoundedInt count, which the
   * field rounds before recording, so exact numbers are not kept. The event is not wrapped, so it
   * does not publish pluginUsed.
   */
  @Internal
  val LOGS_PATTERNS_COUNT_EVENT = GROUP.registerEvent("logs.patterns.count",
                                                      EventFields.String("action_id",
                                                                         listOf(LOGS_PATTERNS_SELECTED_COUNT_ID,
                                                                                LOGS_PATTERNS_EXCLUDED_COUNT_ID)),
                                                      EventFields.RoundedInt("count"))

  /**
   * Holds a one-field event and puts the plugin-used notification in front of each log call; the
   * event itself is private, so code logging through the wrapper cannot skip the notification.
   */
  @Internal
  class KubernetesEventWrapper<T>(event: EventId1<T>) {
    private val event: EventId1<T> = event

    // The project-less overload for call sites that have no project; it still publishes pluginUsed
    // before logging.
    fun log(value1: T) {
      // Publishing comes first, so subscribers of KubernetesPluginUsageListener.TOPIC run on this
      // thread before the event is recorded.
      firePluginUsed();
      event.log(value1)
    }

    // Passes the project through so the event is recorded with project context; the parameter is
    // nullable, so callers without a project may pass null here as well.
    fun log(project: Project?, value1: T) {
      firePluginUsed();
      event.log(project, value1)
    }
  }

  /**
   * The same pattern as KubernetesEventWrapper for two-field events; value1 and value2 follow the
   * order in which the wrapped event's fields were registered.
   */
  @Internal
  class KubernetesEvent2Wrapper<T, P>(event: EventId2<T, P>) {
    private val event: EventId2<T, P> = event

    fun log(value1: T, value2: P) {
      firePluginUsed();
      event.log(value1, value2)
    }

    /**
     * The project overload, with the same order of steps: pluginUsed is published before the event
     * is logged.
     */
    fun log(project: Project?, value1: T, value2: P) {
      firePluginUsed();
      event.log(project, value1, value2)
    }
  }

  /**
   * Shared by both wrappers. It looks up the application on each call and publishes pluginUsed
   * synchronously on the application-level bus, so each wrapped log call produces exactly one
   * notification on the calling thread.
   */
  private fun firePluginUsed() {
    ApplicationManager.getApplication().messageBus.syncPublisher(KubernetesPluginUsageListener.TOPIC).pluginUsed()
  }

  // onboarding
  const val ONBOARDING_DISCOVER_ALL_FEATURES_ID = "onboarding.discover-all-features"
  /**
   * Values for ONBOARDING_INTERACTION_EVENT, one per onboarding entry point.
   */
  const val ONBOARDING_OPEN_SERVICES_NOTIFICATION_ID = "onboarding.open-services-notification"

  /**
   * An unwrapped one-field event for onboarding interactions, logged without publishing
   * pluginUsed.
   */
  @Internal
  val ONBOARDING_INTERACTION_EVENT = GROUP.registerEvent("onboarding.interaction",
                                                         EventFields.String("action_id",
                                                                            listOf(ONBOARDING_DISCOVER_ALL_FEATURES_ID,
                                                                                   ONBOARDING_OPEN_SERVICES_NOTIFICATION_ID)))

  /**
   * Button ids for the button_id field and window ids for the window_id field below; the two lists
   * are independent, so either button may be logged with either window.
   */
  const val ONBOARDING_BUTTON_ADD_CLUSTER_ID = "add-cluster"
  const val ONBOARDING_BUTTON_CREATE_RESOURCE_ID = "create-resource"
  const val ONBOARDING_WINDOW_LANDING_ID = "landing"
  const val ONBOARDING_WINDOW_FEATURE_ID = "feature"

  /**
   * A wrapped two-field event recording which onboarding button was pressed and in which window;
   * the button id is passed first, matching the field order.
   */
  @Internal
  val ONBOARDING_BUTTONS_INTERACTION_EVENT = KubernetesEvent2Wrapper(
    GROUP.registerEvent("onboarding.buttons.interaction",
                        EventFields.String("button_id",
                                           listOf(ONBOARDING_BUTTON_ADD_CLUSTER_ID,
                                                  ONBOARDING_BUTTON_CREATE_RESOURCE_ID)),
                        EventFields.String("window_id",
                                           listOf(ONBOARDING_WINDOW_LANDING_ID,
                                                  ONBOARDING_WINDOW_FEATURE_ID))))


  /**
   * Feature ids for the feature_id field and action ids for the action_type field of
   * ONBOARDING_FEATURE_INTERACTION_EVENT.
   */
  const val ONBOARDING_FEATURE_LOGS_ID = "logs"
  const val ONBOARDING_FEATURE_FORWARD_PORTS_ID = "forward-ports"
  const val ONBOARDING_FEATURE_TELEPRESENCE_ID = "telepresence"
  const val ONBOARDING_FEATURE_ACTION_OPEN_ID = "open"
  const val ONBOARDING_FEATURE_ACTION_LEARN_MORE_LINK_ID = "learn-more-link"
  const val ONBOARDING_FEATURE_ACTION_FIRST_WORD_LINK_ID = "first-word-link"
  const val ONBOARDING_FEATURE_ACTION_BACK_ID = "back"
  const val ONBOARDING_FEATURE_ACTION_CLOSE_ID = "close"

  /**
   * A two-field event used directly, unlike ONBOARDING_BUTTONS_INTERACTION_EVENT, so it records
   * without firing pluginUsed; any feature id may be paired with any action type.
   */
  @Internal
  val ONBOARDING_FEATURE_INTERACTION_EVENT = GROUP.registerEvent("onboarding.feature.interaction",
                                                                 EventFields.String("feature_id",
                                                                                    listOf(ONBOARDING_FEATURE_LOGS_ID,
                                                                                           ONBOARDING_FEATURE_FORWARD_PORTS_ID,
                                                                                           ONBOARDING_FEATURE_TELEPRESENCE_ID)),
                                                                 EventFields.String("action_type",
                                                                                    listOf(ONBOARDING_FEATURE_ACTION_OPEN_ID,
                                                                                           ONBOARDING_FEATURE_ACTION_LEARN_MORE_LINK_ID,
                                                                                           ONBOARDING_FEATURE_ACTION_FIRST_WORD_LINK_ID,
                                                                                           ONBOARDING_FEATURE_ACTION_BACK_ID,
                                                                                           ONBOARDING_FEATURE_ACTION_CLOSE_ID)))

  // no cluster found dialog
  const val NO_CLUSTER_SHOW_ID = "no-cluster.show"
  /**
   * Values for NO_CLUSTER_FOUND_DIALOG_EVENT: the show id marks the dialog appearing, and each of
   * the others names one way of acting from it or closing it.
   */
  const val NO_CLUSTER_CLOSE_OK_BUTTON_ID = "no-cluster.close-ok-button"
  const val NO_CLUSTER_MINIKUBE_LINK_ID = "no-cluster.minikube-link"
  const val NO_CLUSTER_DOCKER_DESKTOP_LINK_ID = "no-cluster.docker-desktop-link"
  const val NO_CLUSTER_ADD_FROM_DEFAULT_ACTION_ID = "no-cluster.add-from-default-action"
  const val NO_CLUSTER_ADD_FROM_CUSTOM_ACTION_ID = "no-cluster.add-from-custom-action"
  const val NO_CLUSTER_PASTE_KUBECONFIG_ACTION_ID = "no-cluster.paste-kubeconfig-action"

  /**
   * An unwrapped one-field event whose allowed list holds all seven no-cluster ids declared above.
   */
  @Internal
  val NO_CLUSTER_FOUND_DIALOG_EVENT = GROUP.registerEvent("no.cluster.found.dialog",
                                                          EventFields.String("action_id",
                                                                             listOf(NO_CLUSTER_SHOW_ID,
                                                                                    NO_CLUSTER_CLOSE_OK_BUTTON_ID,
                                                                                    NO_CLUSTER_MINIKUBE_LINK_ID,
                                                                                    NO_CLUSTER_DOCKER_DESKTOP_LINK_ID,
                                                                                    NO_CLUSTER_ADD_FROM_DEFAULT_ACTION_ID,
                                                                                    NO_CLUSTER_ADD_FROM_CUSTOM_ACTION_ID,
                                                                                    NO_CLUSTER_PASTE_KUBECONFIG_ACTION_ID)))
}
