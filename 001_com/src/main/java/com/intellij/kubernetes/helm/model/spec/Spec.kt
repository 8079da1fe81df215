/*
 * Reads bundled Helm spec JSON resources into name-to-Definition maps. Each file is parsed as one
 * root Definition, and its definitions map is returned.
 */
package com.intellij.kubernetes.helm.model.spec

import com.google.gson.Gson
import com.intellij.util.ReflectionUtil
import java.io.InputStreamReader
import kotlin.text.Charsets

fun loadFunctions(): Map<String, Definition> {
  // Resources come from the class loader of a class that ReflectionUtil finds on the call stack,
  // so the calling code decides which resources are visible.
  val classLoader = ReflectionUtil.getGrandCallerClass()!!.classLoader
  return Gson()
           .let { gson ->
             val sprigFunctions = classLoader.getResourceAsStream("helm-spec/sprig.json")!!
               .use {
                 gson.fromJson(InputStreamReader(it, Charsets.UTF_8), Definition::class.java)
               }
             val helmFunctions = classLoader.getResourceAsStream("helm-spec/helm.json")!!
               .use {
                 gson.fromJson(InputStreamReader(it, Charsets.UTF_8), Definition::class.java)
               }
             // Map plus keeps the right-hand entry on duplicate keys, so a helm.json entry
             // replaces a sprig.json entry with the same name.
             sprigFunctions.definitions!! + helmFunctions.definitions!!
           }
}

fun loadObjects(version: String): Map<String, Definition> {
  val classLoader = ReflectionUtil.getGrandCallerClass()!!.classLoader
  return Gson()
           .let { gson ->
             classLoader.getResourceAsStream("helm-spec/$version/objects.json")!!
               .use {
                 gson.fromJson(InputStreamReader(it, Charsets.UTF_8), Definition::class.java).definitions!!
               }
           }
}
