package com.intellij.kubernetes.telepresence

/**
 * Reasons a Telepresence operation can fail, carried by TelepresenceResult failures. The object
 * cases are singletons, so they can be matched with "is" or compared by equality.
 */
sealed interface TelepresenceProblem {
    /**
     * Telepresence is not installed.
     */
    data object TelepresenceNotInstalled : TelepresenceProblem

    /**
     * Telepresence is outdated
     */
    data object TelepresenceOutdated : TelepresenceProblem

    /**
     * Cluster does not have Traffic Manager service deployed.
     */
    data object TrafficManagerNotInstalled : TelepresenceProblem

    /**
     * Traffic Manager is outdated.
     */
    data object TrafficManagerOutdated : TelepresenceProblem

    /**
     * Problem caused by an exception.
     */
    data class CustomException(val exception: Exception) : TelepresenceProblem
}
