/*
 * String constants naming completion, inspection and gutter-navigation features by stable
 * identifiers.
 */
package com.intellij.kubernetes

const val KIND_COMPLETION_FEATURE_ID = "completion.kind"
const val LABEL_KEY_COMPLETION_FEATURE_ID = "completion.label.key"
const val REMOVE_DUPLICATE_ENVVAR_FEATURE_ID = "inspection.remove.duplicate.envvar"
const val LABEL_CONTAINER_GUTTER_NAVIGATION_FEATURE_ID = "navigation.gutter.label.container"
