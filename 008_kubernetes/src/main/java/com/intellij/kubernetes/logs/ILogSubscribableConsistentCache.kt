package com.intellij.kubernetes.logs

/**
 * Cache that allows to subscribe to updates of consistent logs range of it.
 */
internal interface ILogSubscribableConsistentCache : ILogConsistentCache {
    /**
     * Subscribers are notified when this cache's consistent range changes.
     */
    fun addSubscriber(anotherCache: LogConsistentCache)
    fun removeSubscriber(subscriber: LogConsistentCache)
}
