package com.intellij.kubernetes.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

/**
 * The member [name] if it is a JSON object, else `null`.
 */
fun JsonObject.optJsonObject(name: String): JsonObject? = get(name)?.asJsonObjectOrNull()

/**
 * The member [name] if it is a string (or another primitive, as text), else `null`.
 */
fun JsonObject.optString(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
