/*
 * Maps a PathInChart to the paths it corresponds to when a value is moved upchart or downchart.
 * Each direction holds one transform for global values and one for regular values, and callers
 * obtain the right one through getTransformOperation.
 */
package com.intellij.kubernetes.helm.model

import kotlin.reflect.KFunction1

/**
 * Indicates the direction in which the content of local and global value should be moved
 * see UPCHART/DOWNCHART
 */
enum class TransformDirection {

    UPCHART {

        // moveUpchart can yield null, and listOfNotNull turns that into an empty list so the
        // lambda fits the shared Collection-returning signature.
        override val globalValueTransform: (PathInChart) -> List<PathInChart> =
            { pathInChart -> listOfNotNull(pathInChart.moveUpchart()) }

        override val regularValueTransform: KFunction1<PathInChart, Collection<PathInChart>> = PathInChart::transformUpchart
    },

    DOWNCHART {
        override val globalValueTransform: KFunction1<PathInChart, Collection<PathInChart>> = PathInChart::moveDownchart

        override val regularValueTransform: (PathInChart) -> Collection<PathInChart> =
            { pathInChart -> pathInChart.transformDownchart() }
    };

    fun getTransformOperation(isGlobalValue: Boolean): (PathInChart) -> Collection<PathInChart> {
        return if (isGlobalValue) globalValueTransform else regularValueTransform
    }

    protected abstract val globalValueTransform: (PathInChart) -> Collection<PathInChart>

    protected abstract val regularValueTransform: (PathInChart) -> Collection<PathInChart>
}
