/*
 * Holds a "major.minor" version and orders versions numerically, by major first and then by minor,
 * with equals and hashCode kept consistent with that order.
 */
package com.intellij.kubernetes

internal class K8sSpecVersion private constructor(val major: Int, val minor: Int) : Comparable<K8sSpecVersion> {

  override fun compareTo(other: K8sSpecVersion): Int {
    val integer = major - other.major
    // Comparing 1.9 with 1.10 gives a major difference of 0 and a minor difference of 9 - 10 = -1,
    // so 1.9 sorts first.
    return if (integer != 0) integer else minor - other.minor
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as K8sSpecVersion

    if (major != other.major) return false
    if (minor != other.minor) return false

    return true
  }

  override fun hashCode(): Int {
    var result = major
    result = 31 * result + minor
    return result
  }

  companion object {
    fun fromString(version: String): K8sSpecVersion {
      // Each part is parsed as a number before the count is checked, so "1.x" throws a
      // NumberFormatException while "1.2.3" fails the require.
      val parts = version.split(".").map(Integer::parseInt)
      require(parts.size == 2) { "Invalid version format: $version (\"X.Y\" expected)" }
      return K8sSpecVersion(parts[0], parts[1])
    }
  }
}
