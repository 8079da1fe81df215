/*
 * Defines the Kubernetes plugin's usage-statistics schema as one counter collector: a single event
 * log group and the events registered on it. Five events carry no data. The others carry string
 * fields whose allowed values are the constants declared just above each event, plus one class
 * field. Callers log an event by passing one of those constants, so a new id only makes sense once
 * it is also added to the matching list. Registration happens while the object's properties
 * initialize in text order, which is why the group is declared before any event.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

import org.jetbrains.annotations.ApiStatus

/**
 * As a Kotlin object, the collector and its registered events exist once, and every registerEvent
 * call below runs the first time any member is touched.
 */
object KubernetesUsageTriggerCollector : CounterUsagesCollector() {

  /**
   * Hands the platform the group that all events below are registered on, so the statistics
   * service can read this collector's schema from it.
   */
  override fun getGroup() = GROUP

  /**
   * Must stay above every registerEvent call, because Kotlin runs object property initializers in
   * declaration order. If it moved lower, GROUP would still be null when the first event tries to
   * register. The number is the version given to EventLogGroup together with the group id.
   */
  private val GROUP = EventLogGroup("kubernetes.usages", 9)

  /**
   * Schema completion inside Kubernetes Yaml file.
   */
  val SCHEMA_COMPLETION_FEATURE_ID = GROUP.registerEvent("completion.schema")

  /**
   * Kind completion inside Kubernetes Yaml file.
   */
  val KIND_COMPLETION_FEATURE_ID = GROUP.registerEvent("completion.kind")

  /**
   * Label key completion inside Kubernetes Yaml file.
   */
  val LABEL_KEY_COMPLETION_FEATURE_ID = GROUP.registerEvent("completion.label.key")

  /**
   * Remove duplicate env var inspection fix applied.
   */
  val REMOVE_DUPLICATE_ENVVAR_FEATURE_ID = GROUP.registerEvent("inspection.remove.duplicate.envvar")

  /**
   * Container link clicked from Gutter marker shown for Kubernetes labels in Yamls.
   */
  val LABEL_CONTAINER_GUTTER_NAVIGATION_FEATURE_ID = GROUP.registerEvent("navigation.gutter.label.container")

  /**
   * Ids logged through ACTION_TRIGGERED_EVENT. A constant added here also needs a place in that
   * event's list below, or its value is not among the field's allowed values.
   */
  internal const val APPLY_ACTION_ID = "apply"
  internal const val DELETE_ACTION_ID = "delete"
  internal const val RELOAD_CONTENT_ACTION_ID = "reload"
  internal const val COMPARE_WITH_CLUSTER_ACTION_ID = "compare-with-cluster"
  internal const val SET_CURRENT_CONTEXT_ACTION_ID = "change-context"
  internal const val VIEW_YAML_ACTION_ID = "view-yaml"
  internal const val DESCRIBE_RESOURCES_ACTION_ID = "describe-resources"
  internal const val DELETE_RESOURCES_ACTION_ID = "remove-resources"
  internal const val POD_FOLLOWING_ACTION_ID = "pod-following"
  internal const val POD_DOWNLOAD_ACTION_ID = "pod-download"
  internal const val POD_OPEN_CONSOLE_ACTION_ID = "pod-open-console"
  internal const val POD_RUN_SHELL_ACTION_ID = "pod-run-shell-console"
  internal const val POD_FORWARD_PORT_ACTION_ID = "pod-forward-ports"
  internal const val POD_DEPLOYMENT_FOLLOW_ACTION_ID = "deployment-follow"
  internal const val DEPLOYMENT_DOWNLOAD_ACTION_ID = "deployment-download"
  internal const val CREATE_SECRET_ACTION_ID = "create-secret"
  internal const val STOP_FORWARDING_ACTION_ID = "stop-forwarding"
  internal const val NAMESPACES_ACTION_ID = "namespaces"
  internal const val ALL_NAMESPACES_ACTION_ID = "all-namespaces"
  internal const val REFRESH_MODEL_ACTION_ID = "refresh-model"
  internal const val OPEN_KUBE_CONFIG_ACTION_ID = "open-kube-config"
  internal const val ADD_CONTEXT_ACTION_ID = "add-context"
  internal const val ATTACH_CONTEXT_ACTION_ID = "attach-context"
  internal const val PASTE_CONTEXT_CONTENT_ACTION_ID = "paste-context-content"
  internal const val REFRESH_CONFIGURATION_ACTION_ID = "refresh-configuration"
  internal const val TOGGLE_WATCHER_ACTION_ID = "toggle-watcher"
  internal const val INSTALL_KUBECTL_ACTION_ID = "install-kubectl"
  internal const val INSTALL_HELM_ACTION_ID = "install-kubectl"
  internal const val HOW_TO_INSTALL_ACTION_ID = "how-to-install"
  internal const val FIND_USAGES_ACTION_ID = "find-usages"
  /**
   * The action_id field accepts only the strings in this list. The annotation marks the event as
   * internal API of the plugin.
   */
  @ApiStatus.Internal
  val ACTION_TRIGGERED_EVENT = GROUP.registerEvent(
    "action.triggered",
    EventFields.String("action_id", listOf(
      APPLY_ACTION_ID, DELETE_ACTION_ID, RELOAD_CONTENT_ACTION_ID, COMPARE_WITH_CLUSTER_ACTION_ID, SET_CURRENT_CONTEXT_ACTION_ID,
      VIEW_YAML_ACTION_ID, DESCRIBE_RESOURCES_ACTION_ID, DELETE_RESOURCES_ACTION_ID,
      POD_FOLLOWING_ACTION_ID, POD_DOWNLOAD_ACTION_ID, POD_OPEN_CONSOLE_ACTION_ID, POD_RUN_SHELL_ACTION_ID, POD_FORWARD_PORT_ACTION_ID,
      POD_DEPLOYMENT_FOLLOW_ACTION_ID, DEPLOYMENT_DOWNLOAD_ACTION_ID,
      CREATE_SECRET_ACTION_ID, STOP_FORWARDING_ACTION_ID,
      NAMESPACES_ACTION_ID, ALL_NAMESPACES_ACTION_ID, REFRESH_MODEL_ACTION_ID,
      OPEN_KUBE_CONFIG_ACTION_ID, ADD_CONTEXT_ACTION_ID, ATTACH_CONTEXT_ACTION_ID, PASTE_CONTEXT_CONTENT_ACTION_ID, REFRESH_CONFIGURATION_ACTION_ID, TOGGLE_WATCHER_ACTION_ID,
      INSTALL_KUBECTL_ACTION_ID, INSTALL_HELM_ACTION_ID, HOW_TO_INSTALL_ACTION_ID,
      FIND_USAGES_ACTION_ID
    )))

  /**
   * Telepresence ids go to their own event with its own action_id field, so they are checked only
   * against that event's seven-item list and not against the general action list.
   */
  internal const val TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID = "telepresence-create-interception"
  internal const val TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID = "telepresence-create-interception-from-list"
  internal const val TELEPRESENCE_CONNECT_ACTION_ID = "telepresence-connect"
  internal const val TELEPRESENCE_QUIT_ACTION_ID = "telepresence-quit"
  internal const val TELEPRESENCE_LEAVE_ACTION_ID = "telepresence-leave"
  internal const val TELEPRESENCE_INSTALL_TM_ACTION_ID = "telepresence-install-traffic-manager"
  internal const val TELEPRESENCE_INSTALL_ACTION_ID = "telepresence-install"
  /**
   * Shares the field name action_id with the general action event, but each event keeps its own
   * allowed list.
   */
  @ApiStatus.Internal
  val TELEPRESENCE_ACTION_TRIGGERED_EVENT = GROUP.registerEvent("telepresence.action.triggered",
                                                                EventFields.String("action_id", listOf(
                                                                  TELEPRESENCE_CREATE_INTERCEPTION_ACTION_ID,
                                                                  TELEPRESENCE_CREATE_INTERCEPTION_FROM_LIST_ACTION_ID,
                                                                  TELEPRESENCE_CONNECT_ACTION_ID,
                                                                  TELEPRESENCE_QUIT_ACTION_ID,
                                                                  TELEPRESENCE_LEAVE_ACTION_ID,
                                                                  TELEPRESENCE_INSTALL_TM_ACTION_ID,
                                                                  TELEPRESENCE_INSTALL_ACTION_ID)))

  /**
   * Carries no string ids. EventFields.Class records the provider class passed when the event is
   * logged, so no list of allowed values has to be kept here.
   */
  @ApiStatus.Internal
  val SERVICE_VIEW_SELECTED_EVENT = GROUP.registerEvent("service.view.selected",
                                                        EventFields.Class("provider_class"))

  /**
   * Ids for the watch event. Some come in attempt and outcome groups, so one connection can log
   * the attempt value and then either the success or the failure value.
   */
  internal const val WATCH_API_CONNECT_CLUSTER_ACTION_ID = "watch-api-connect-cluster"
  internal const val WATCH_API_CONNECT_CLUSTER_ACTION_FAILED_ID = "watch-api-connect-cluster-failed"
  internal const val WATCH_API_CONNECT_CLUSTER_ACTION_SUCCESS_ID = "watch-api-connect-cluster-success"
  internal const val WATCH_API_DISCONNECT_CLUSTER_ACTION_ID = "watch-api-disconnect-cluster"
  /**
   * The logged value is this literal string, suffix included.
   */
  internal const val START_WATCH_ACTION_ID = "start-watch-action-id"
  internal const val WATCH_SUCCESSFULLY_STARTED_ID = "watch-successfully-started"
  internal const val WATCH_FAILED_TO_START_ID = "watch-failed-to-start"
  internal const val WATCH_FORBIDDEN_ID = "watch-action-forbidden"
  internal const val GET_FORBIDDEN_ID = "get-action-forbidden"
  /**
   * Lists all nine watch ids. The order differs from the declarations above, but only membership
   * in the list matters for the field.
   */
  @ApiStatus.Internal
  val WATCH_API_ACTION_TRIGGERED = GROUP.registerEvent(
    "watch.api.action.triggered",
    EventFields.String("action_id", listOf(
      WATCH_API_CONNECT_CLUSTER_ACTION_ID, WATCH_API_CONNECT_CLUSTER_ACTION_FAILED_ID, WATCH_API_CONNECT_CLUSTER_ACTION_SUCCESS_ID,
      WATCH_SUCCESSFULLY_STARTED_ID,
      WATCH_API_DISCONNECT_CLUSTER_ACTION_ID, START_WATCH_ACTION_ID, WATCH_FAILED_TO_START_ID,
      WATCH_FORBIDDEN_ID, GET_FORBIDDEN_ID)))

  /**
   * Onboarding panel of the empty Kubernetes view: the "discover all features" link, its two
   * buttons (in the landing or a feature window) and the feature pages.
   */
  internal const val ONBOARDING_DISCOVER_ALL_FEATURES_ID = "onboarding.discover-all-features"
  internal const val ONBOARDING_OPEN_SERVICES_NOTIFICATION_ID = "onboarding.open-services-notification"
  /**
   * A single action_id field with exactly two allowed values, both declared just above.
   */
  @ApiStatus.Internal
  val ONBOARDING_INTERACTION_EVENT = GROUP.registerEvent("onboarding.interaction",
                                                         EventFields.String("action_id", listOf(
                                                           ONBOARDING_DISCOVER_ALL_FEATURES_ID,
                                                           ONBOARDING_OPEN_SERVICES_NOTIFICATION_ID)))

  /**
   * Button ids and window ids fill two separate fields of one event. For example, pressing the
   * add-cluster button inside a feature window is logged as ("add-cluster", "feature").
   */
  internal const val ONBOARDING_BUTTON_ADD_CLUSTER_ID = "add-cluster"
  internal const val ONBOARDING_BUTTON_CREATE_RESOURCE_ID = "create-resource"
  internal const val ONBOARDING_WINDOW_LANDING_ID = "landing"
  internal const val ONBOARDING_WINDOW_FEATURE_ID = "feature"
  /**
   * The fields are registered as button_id and then window_id. Log calls pass the two values in
   * that same order.
   */
  @ApiStatus.Internal
  val ONBOARDING_BUTTONS_INTERACTION_EVENT = GROUP.registerEvent("onboarding.buttons.interaction",
                                                                 EventFields.String("button_id", listOf(
                                                                   ONBOARDING_BUTTON_ADD_CLUSTER_ID,
                                                                   ONBOARDING_BUTTON_CREATE_RESOURCE_ID)),
                                                                 EventFields.String("window_id", listOf(
                                                                   ONBOARDING_WINDOW_LANDING_ID,
                                                                   ONBOARDING_WINDOW_FEATURE_ID)))

  /**
   * Feature ids and action types pair up the same way. Opening the logs page and then going back
   * gives two events: ("logs", "open") and then ("logs", "back").
   */
  internal const val ONBOARDING_FEATURE_LOGS_ID = "logs"
  internal const val ONBOARDING_FEATURE_FORWARD_PORTS_ID = "forward-ports"
  internal const val ONBOARDING_FEATURE_TELEPRESENCE_ID = "telepresence"
  internal const val ONBOARDING_FEATURE_ACTION_OPEN_ID = "open"
  internal const val ONBOARDING_FEATURE_ACTION_LEARN_MORE_LINK_ID = "learn-more-link"
  internal const val ONBOARDING_FEATURE_ACTION_FIRST_WORD_LINK_ID = "first-word-link"
  internal const val ONBOARDING_FEATURE_ACTION_BACK_ID = "back"
  internal const val ONBOARDING_FEATURE_ACTION_CLOSE_ID = "close"
  /**
   * Each string field is checked against its own list. Three features times five action types
   * gives fifteen valid combinations.
   */
  @ApiStatus.Internal
  val ONBOARDING_FEATURE_INTERACTION_EVENT = GROUP.registerEvent("onboarding.feature.interaction",
                                                                 EventFields.String("feature_id", listOf(
                                                                   ONBOARDING_FEATURE_LOGS_ID,
                                                                   ONBOARDING_FEATURE_FORWARD_PORTS_ID,
                                                                   ONBOARDING_FEATURE_TELEPRESENCE_ID)),
                                                                 EventFields.String("action_type", listOf(
                                                                   ONBOARDING_FEATURE_ACTION_OPEN_ID,
                                                                   ONBOARDING_FEATURE_ACTION_LEARN_MORE_LINK_ID,
                                                                   ONBOARDING_FEATURE_ACTION_FIRST_WORD_LINK_ID,
                                                                   ONBOARDING_FEATURE_ACTION_BACK_ID,
                                                                   ONBOARDING_FEATURE_ACTION_CLOSE_ID)))
}
