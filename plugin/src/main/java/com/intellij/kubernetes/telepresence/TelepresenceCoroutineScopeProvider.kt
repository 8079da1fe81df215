package com.intellij.kubernetes.telepresence

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * The project's coroutine scope for Telepresence work that outlives the action starting it, such as the
 * Debug with Telepresence dialog; it is cancelled when the project closes.
 */
@Service(Service.Level.PROJECT)
internal class TelepresenceCoroutineScopeProvider(val coroutineScope: CoroutineScope)
