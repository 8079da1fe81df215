package com.intellij.kubernetes.api

/*
 * The path segments of the API groups that the standard [KubernetesEntity] kinds are served
 * under, e.g. `apis/apps/v1` for deployments.
 */

/** The core group: `api/v1`. */
internal val ApiV1PathSegments: List<String> = listOf("api", "v1")

internal val ApisAppsPathSegments: List<String> = listOf("apis", "apps", "v1")

internal val ApisBatchIOPathSegments: List<String> = listOf("apis", "batch", "v1")

internal val ApisExtensionsIOPathSegments: List<String> = listOf("apis", "apiextensions.k8s.io", "v1")

internal val ApisRbacAuthV1Segments: List<String> = listOf("apis", "rbac.authorization.k8s.io", "v1")

internal val ApisStorageV1Segments: List<String> = listOf("apis", "storage.k8s.io", "v1")
