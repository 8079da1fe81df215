/*
 * Turns ApiCallback events into two lambda calls: a failure passes its ApiException to onFailure
 * and a success passes its result to onSuccess, with status code and headers discarded.
 */
package com.intellij.kubernetes.client.api

import io.kubernetes.client.ApiCallback
import io.kubernetes.client.ApiException

class ExecuteCallback10(private val onFailure: (Any?) -> Unit, private val onSuccess: (Any?) -> Unit) : ApiCallback<Any?> {

	override fun onFailure(e: ApiException, statusCode: Int, responseHeaders: Map<String, List<String>>?) {
		onFailure.invoke(e)
	}

	override fun onSuccess(result: Any?, statusCode: Int, responseHeaders: Map<String, List<String>>) {
		onSuccess.invoke(result)
	}

	/**
	 * Progress reports are ignored in both directions.
	 */
	override fun onUploadProgress(bytesWritten: Long, contentLength: Long, done: Boolean) {

	}

	override fun onDownloadProgress(bytesRead: Long, contentLength: Long, done: Boolean) {

	}
}
