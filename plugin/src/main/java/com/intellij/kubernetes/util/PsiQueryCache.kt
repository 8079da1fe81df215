/*
 * Caches the results of PSI queries for one cache holder and discards them all whenever the PSI
 * modification count changes. Results are stored as smart pointers in a concurrent map with weak
 * keys and soft values. performQuery builds a key, computes the result under a lock only on a
 * miss, and then resolves the pointers back to elements. When debug logging is on, each call logs
 * its time and whether it missed.
 */
package com.intellij.kubernetes.util

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.containers.CollectionFactory
import java.util.concurrent.ConcurrentMap

class PsiQueryCache(
  project: Project,
  private val cacheHolder: UserDataHolder
) {
  private val cachedValuesManager = CachedValuesManager.getManager(project)
  private val computationLock = Object()

  /**
   * The getter asks CachedValuesManager each time, so any PSI change yields a fresh, empty map.
   */
  private val resultCache: ConcurrentMap<Any, Collection<SmartPsiElementPointer<*>>>
    get() {
      return cachedValuesManager.getCachedValue(cacheHolder) {
        val valueMap = CollectionFactory.createConcurrentWeakKeySoftValueMap<Any, Collection<SmartPsiElementPointer<*>>>()
        CachedValueProvider.Result.create(valueMap, PsiModificationTracker.MODIFICATION_COUNT)
      }
    }

  fun <E : PsiElement> performQuery(vararg params: Any?, query: () -> Collection<E>): Collection<E> {
    // Set inside the producer and read by the logger only after the block has finished.
    var miss = false
    return performQueryWithLogging({ miss }, { StringUtil.shortenPathWithEllipsis(query.queryName(), 40) + params.asList() }) {
      val cacheHits = resultCache
      val key = getKey(query, params.asList())

      val pointers =
        cacheHits.syncComputeIfAbsent(key) {
          miss = true
          query()
            .map(SmartPointerManager::createPointer)
        }

      // Pointers whose element can no longer be resolved are dropped, so a hit may return fewer
      // elements than were computed.
      pointers
        .map { (it.element as E?) }
        .filterNotNull()
    }
  }

  /**
   * One lock serves all keys, so concurrent misses are computed one at a time; the second lookup
   * stops a waiting thread from recomputing.
   */
  private inline fun <K, V : Any> MutableMap<K, V>.syncComputeIfAbsent(key: K, producer: () -> V): V {
    // acquire lock only for cache miss
    return this[key] ?: synchronized(computationLock) {
      // check again, other thread might have completed computation
      this[key] ?: producer().also { this[key] = it }
    }
  }

  /**
   * For example, the same lambda class called with ("ns", 3) yields [lambdaClass, "ns", 3], so
   * equal arguments hit the same entry.
   */
  private fun <E> getKey(query: () -> Collection<E>, params: List<Any?>): List<Any?> =
    listOf(query.javaClass, *params.toTypedArray())

  private fun <E> (() -> Collection<E>).queryName(): String {
    return javaClass.typeName
  }

  companion object {
    private val log = logger<PsiQueryCache>()

    private fun <T> performQueryWithLogging(miss: () -> Boolean, queryNameProvider: () -> String, block: () -> T): T {
      if (log.isDebugEnabled) {
        val t0 = System.currentTimeMillis()
        try {
          return block()
        }
        finally {
          val t1 = System.currentTimeMillis()
          val longevity = t1 - t0
          log.debug(queryNameProvider() + " : " + longevity + " ms" + if (miss()) " : miss!" else "")
        }
      }
      else {
        return block()
      }
    }
  }
}
