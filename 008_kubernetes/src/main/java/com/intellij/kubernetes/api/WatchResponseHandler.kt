/*
 * Handles one watch HTTP response by storing it on the watch and feeding its lines into the
 * watch's event channel. The finally block always cancels the response, even when reading throws.
 */
package com.intellij.kubernetes.api

import com.google.gson.reflect.TypeToken
import com.intellij.openapi.diagnostic.logger
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.cancel

internal class WatchResponseHandler(private val watch: KubernetesKtorWatch, private val typeToken: TypeToken<*>) {

  suspend operator fun invoke(httpResponse: HttpResponse) {
    try {
      logger<KubernetesKtorWatch>().info("Connected to ${watch.requestBuilder.url}")
      // The response is stored before reading, so the watch can reach the live response while
      // events stream in.
      watch._httpResponse = httpResponse
      readHttpResponsesToChannel(httpResponse, json, typeToken, watch.eventChannel)
    } finally {
      // this will release a server connection
      httpResponse.cancel()
      logger<KubernetesKtorWatch>().info("Cancel HTTP response to url: ${watch.requestBuilder.url}")
    }
  }
}
