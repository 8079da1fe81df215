/*
 * Console filter that makes the command text a clickable link in any line containing the marker
 * phrase commandOccurence. Clicking fetches the focused data context and passes its API model to
 * the subclass's invoke.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.filters.Filter
import com.intellij.ide.DataManager
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.view.ui.actions.getApiModel
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.util.text.findTextRange

abstract class CommandFilter(val command: String, val commandOccurence: String = "please run '$command'", val autoInvoke: Boolean) : Filter {

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        if (!line.contains(commandOccurence)) {
            return null
        }

        // entireLength is where the line ends in the whole console text, so offsets are shifted to
        // absolute; e.g. entireLength 100, line length 40, command at 10..35 gives 70..95.
        return line.findTextRange(command)?.let { range ->
            Filter.Result(entireLength - line.length + range.startOffset, entireLength - line.length + range.endOffset) {
                DataManager.getInstance().dataContextFromFocusAsync.onSuccess { dataContext ->
                    invoke(dataContext.getApiModel() ?: run {
                        thisLogger().warn("No apiModel in TelepresenceConsoleFilter")
                        // Without an API model only a warning is logged and invoke is skipped.
                        return@onSuccess
                    })
                }
            }
        }
    }

    abstract fun invoke(apiModel: KubernetesApiModel)
}
