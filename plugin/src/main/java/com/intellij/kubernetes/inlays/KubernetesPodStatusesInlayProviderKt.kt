/*
 * Holds a settings key that uses the pod-status provider's ID.
 */
package com.intellij.kubernetes.inlays

import com.intellij.codeInsight.hints.NoSettings
import com.intellij.codeInsight.hints.SettingsKey

internal val KEY = SettingsKey<NoSettings>(
  KubernetesPodStatusesInlayProvider.PROVIDER_ID
)
