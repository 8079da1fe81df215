package com.intellij.kubernetes.util

/**
 * The events a [StateValue] publishes on its event flow: value changes for the UI, and changes of
 * the watch and manual update status.
 */
sealed interface StateValueEvent

/**
 * Events the UI model shows: value changes and status changes.
 */
sealed interface UiModelEvent : StateValueEvent

/**
 * Events about a watch being stopped.
 */
sealed interface StopWatchingEvent : StateValueEvent

/**
 * A change of the watch status of a value.
 */
sealed interface WatchStatusChangedEvent : UiModelEvent

/**
 * A change of the status of the manual (kubectl) update of a value.
 */
sealed interface ManualUpdateStatusChangedEvent : UiModelEvent

/**
 * The reason why the last watch stopped.
 */
sealed interface WatchLastStopState : StopWatchingEvent, WatchStatusChangedEvent

/**
 * No failure: the watch was stopped normally or is being started, and no manual update failed.
 */
data object DefaultStopState : WatchLastStopState, ManualUpdateStatusChangedEvent

data class WatchStoppedWithException(val message: String, val exception: Throwable?) : WatchLastStopState

data object WatchStartedEvent : WatchStatusChangedEvent

data object WatchStoppedEvent : WatchStatusChangedEvent, StopWatchingEvent

data object WatchStartFailed : WatchStatusChangedEvent

data class ManualUpdateFailedEvent(val message: String, val exception: Throwable?) : ManualUpdateStatusChangedEvent

data object DefaultManualUpdateStatusChangedState : ManualUpdateStatusChangedEvent

data class ValueChangedEvent<T>(val value: List<T>) : UiModelEvent

data object ValueClearedEvent : UiModelEvent

/**
 * The value is not loaded: no watch runs and the cached kubectl result was dropped.
 */
class ValueNotLoadedEvent : UiModelEvent {
  override fun toString(): String = "ValueNotLoadedEvent"
}
