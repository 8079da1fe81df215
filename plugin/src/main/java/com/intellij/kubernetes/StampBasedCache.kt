/*
 * Memoizes one computed value per key, stored under a string tag plus a long stamp that get
 * derives from the key on each call. When a key's stamp changes, the lookup misses and the value
 * is recomputed, so earlier values stop being returned.
 */
package com.intellij.kubernetes

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import java.time.Duration

class StampBasedCache<K, V : Any>(private val stampCalculator: (K) -> Long,
                            private val valueCalculator: (K) -> V,
                            private val tagCalculator: ((K) -> String)? = { it.toString() },
                            maximumSize: Long? = 100,
                            expireDuration: Duration? = Duration.ofMinutes(1)) {

    private val cache: Cache<KeyData, V>

    init {
        val builder = CacheBuilder.newBuilder()
        if (expireDuration != null) {
            builder.expireAfterAccess(expireDuration)
        }
        if (maximumSize != null) {
            builder.maximumSize(maximumSize)
        }

        // Soft values let the collector reclaim entries under memory pressure; entries under
        // outdated stamps stay until size, expiry or collection drops them.
        cache = builder
            .softValues()
            .build()
    }

    fun get(key: K): V {
        val stamp = stampCalculator.invoke(key)
        // A null tagCalculator falls back to toString.
        val tag = tagCalculator?.invoke(key) ?: key.toString()
        return cache.get(KeyData(tag, stamp)) { valueCalculator.invoke(key) }
    }

    // A changed stamp yields a new cache key, so stale values are never returned
    private data class KeyData(
        val tag: String,
        val stamp: Long
    )
}
