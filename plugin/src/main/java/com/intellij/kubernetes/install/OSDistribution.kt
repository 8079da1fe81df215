package com.intellij.kubernetes.install

/**
 * The downloads of one operating system, by processor architecture.
 */
data class OSDistribution(val amd64: ArchDistribution, val arm64: ArchDistribution)

/**
 * The download of one binary and its expected SHA-256 checksum (blank when none is published).
 */
data class ArchDistribution(val url: String, val sha256: String)
