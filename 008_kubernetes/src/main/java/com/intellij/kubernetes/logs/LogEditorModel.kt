/*
 * Mirrors a sliding window of Kubernetes log lines in an editor and asks the log provider for more
 * lines as the user scrolls. Visible-area changes pass through a one-slot flow into onScrollEvent,
 * which chooses between start streaming, page up, page down or stop, depending on where the
 * viewport sits. Responses come back through handleNewLogsList. It either rewrites the whole
 * document, or it diffs the new list against lastLogs and edits only the head and tail that
 * differ, then recolors those lines and shifts the scroll offset so the visible lines stay put.
 * Entry indexes are used as document line numbers, so each entry must occupy exactly one line.
 */
package com.intellij.kubernetes.logs

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.ScrollingModelImpl
import com.intellij.openapi.project.Project
import java.awt.Point
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class LogEditorModel(
        private val logProvider: KubernetesFastLogProvider,
        private val editor: EditorEx,
        private val coroutineScope: CoroutineScope,
        private val project: Project
) {
    /**
     * Page size that sets the scroll thresholds in onScrollEvent: a page-up request fires when the
     * first visible line is below 50, and a page-down request fires when the last visible line is
     * at or past 249.
     */
    private val linesPerPage = 50

    /**
     * Mirror of the entries currently in the document, in document order. It is replaced only
     * after an edit completes, and it is the base for the diffs and for the timestamps sent with
     * requests.
     */
    private var lastLogs: List<LogLineEntry> = listOf()

    /**
     * With one extra slot and DROP_OLDEST, tryEmit never suspends or fails, and a burst of scroll
     * events collapses into one pending event, so a slow onScrollEvent handles only the latest
     * state.
     */
    private val scrollEventsFlow = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    fun startLogCollection() {
        // The collector is launched before the listener is added, so the first emitted event has a
        // subscriber; with replay 0, an event emitted without any subscriber is lost.
        coroutineScope.launch {
            scrollEventsFlow.collect { onScrollEvent() }
        }
        editor.scrollingModel.addVisibleAreaListener {
            scrollEventsFlow.tryEmit(Unit)
        }
    }

    internal suspend fun handleNewLogsList(newLogsList: KubernetesFastLogProvider.ColoredLogContextListWithScrollingDirection) {
        val newLogs = newLogsList.logs
        // With no previous window or no new lines there is nothing to diff against, so the
        // document is rewritten in full.
        if (lastLogs.isEmpty() || newLogs.isEmpty() || newLogsList.replaceWholeList) {
            replaceWholeLogs(newLogs)
            lastLogs = newLogs
            return
        }
        val hadToScrollDown = newLogsList.scrollDown
        // True when the new window spans the old one in time at both ends, which makes the
        // direction irrelevant.
        val newFullyCovers = lastLogs.first().timestamp >= newLogs.first().timestamp && lastLogs.last().timestamp <= newLogs.last().timestamp
        val isScrollDown = lastLogs.first().timestamp <= newLogs.first().timestamp

        // A response whose direction doesn't match the current logs belongs to an outdated request
        if (!newFullyCovers && isScrollDown != hadToScrollDown) {
            LOG.warn("WARN: Old request comes")
            return
        }
        if (hadToScrollDown) {
            replaceLogAndScrollDown(newLogs)
            lastLogs = newLogs
            return
        }
        replaceLogsAndScrollUp(newLogs)
        lastLogs = newLogs
    }

    private suspend fun replaceWholeLogs(newLogs: List<LogLineEntry>) {
        edtWriteAction {
            val markupModel = DocumentMarkupModel.forDocument(editor.document, project, false)

            disposeHighlighting(lastLogs)

            // The document text is exactly the joined entries; the incremental paths check against
            // the same string.
            editor.document.setText(newLogs.joinToString())
            newLogs.forEachIndexed { lineIndex, logLine ->
                colorLogLine(lineIndex, logLine, markupModel!!, editor)
            }
        }
    }

    private suspend fun replaceLogAndScrollDown(newLogs: List<LogLineEntry>) {
        // Index in the old list of the new first entry, matched by originalLog. If no entry
        // matches, the whole old list is dropped.
        val dropPrefixLinesSize = lastLogs.withIndex().firstOrNull { it.value.originalLog == newLogs.first().originalLog }?.index
                ?: lastLogs.size

        val dropTextOffset = editor.document.getLineStartOffset(dropPrefixLinesSize)

        // Counts how many old lines after the dropped prefix match the new list from its start.
        // Example: old A B C D E, new C D E F G gives a drop of 2 and a common body of 3, so only
        // F G is appended.
        val commonBodySize = lastLogs.drop(dropPrefixLinesSize).withIndex().firstOrNull { it.value.originalLog != newLogs.getOrNull(it.index)?.originalLog }?.index
                ?: (lastLogs.size - dropPrefixLinesSize)
        if (commonBodySize == 0) {
            LOG.warn("Full logs replacement happens in scroll down")
        }

        val commonOffsetInOldText = editor.document.getLineStartOffset(dropPrefixLinesSize + commonBodySize)

        // When the whole new list is already in the document, the tail is just removed.
        val newTextForReplacement = if (commonBodySize == newLogs.size) "" else newLogs.drop(commonBodySize).joinToString()

        // Keep the viewport on the same lines after the dropped prefix is removed
        val newY = withContext(Dispatchers.EDT) {
            val oldY = editor.scrollingModel.verticalScrollOffset
            val gap = editor.offsetToXY(dropTextOffset)
            oldY - gap.y
        }
        edtWriteAction {
            val markupModel = DocumentMarkupModel.forDocument(editor.document, project, false)

            val textSnapshot = editor.document.text

            // Highlighters for the removed tail and prefix are disposed of; the common body keeps
            // its own.
            disposeHighlighting(lastLogs.drop(dropPrefixLinesSize + commonBodySize))
            disposeHighlighting(lastLogs.take(dropPrefixLinesSize))

            CommandProcessor.getInstance().executeCommand(project, {
                // The tail is replaced before the prefix is deleted, because deleting first would
                // shift commonOffsetInOldText.
                editor.document.replaceString(commonOffsetInOldText, editor.document.textLength, newTextForReplacement)
                editor.document.deleteString(0, dropTextOffset)
            }, "LogTextReplacement", UndoConfirmationPolicy.DO_NOT_REQUEST_CONFIRMATION)

            if (editor.document.text != newLogs.joinToString()) {
                LOG.error("editor.document.text != newLogs, snapshot len: ${textSnapshot.length} new doc len: ${editor.document.textLength} logs " +
                                "text len: ${newLogs.joinToString().length} drop off: $dropTextOffset" +
                                " common off in old text: $commonOffsetInOldText")
            }

            // Indexes come from the new list, so they are the new line numbers of the appended
            // lines.
            newLogs.withIndex().drop(commonBodySize).forEach { (lineIndex, logLine) ->
                colorLogLine(lineIndex, logLine, markupModel!!, editor)
            }

            // The viewport is held in place only when no streaming job is active.
            if (logProvider.currentStreamingJob.get() == null) {
                doScroll(newY)
            }
        }
    }

    private fun doScroll(newY: Int) {
        // Animation is turned off so the offset jumps at once, and it is turned back on only if it
        // was on before. A model that is not ScrollingModelImpl is treated as animated.
        val isAnimationEnabled = (editor.scrollingModel as? ScrollingModelImpl)?.isAnimationEnabled ?: true
        editor.scrollingModel.disableAnimation()
        editor.scrollingModel.scrollVertically(newY)
        if (isAnimationEnabled) {
            editor.scrollingModel.enableAnimation()
        }
    }

    private suspend fun replaceLogsAndScrollUp(newLogs: List<LogLineEntry>) {
        // This is the number of new lines placed before the old first line. If the old first line
        // is missing, it falls back to newLogs.size.
        val newPrefixSize = newLogs.withIndex().firstOrNull { it.value.originalLog == lastLogs.first().originalLog }?.index ?: newLogs.size

        // Counts how many new lines after the prefix match the old list from its start. In the
        // example, C D E match, which gives 3; old F G are then cut, and the new tail is empty.
        val commonBodySize = newLogs.drop(newPrefixSize).withIndex().firstOrNull { it.value.originalLog != lastLogs.getOrNull(it.index)?.originalLog }?.index
                ?: (newLogs.size - newPrefixSize)
        if (commonBodySize == 0) {
            LOG.warn("Full logs replacement happens in scroll up")
        }

        val newPrefixText = if (newPrefixSize == 0) "" else newLogs.take(newPrefixSize).joinToString()
        // Any new lines after the common body that differ from the old text; these are logged
        // because a scroll-up response is expected to end inside the old window.
        val newTail = if (newPrefixSize + commonBodySize != newLogs.size) newLogs.drop(newPrefixSize + commonBodySize).joinToString() else ""
        if (newTail.isNotEmpty()) {
            LOG.warn("new tail size ${newTail.length}")
        }

        // End of the common body in the old text, shifted by the prefix that gets inserted before it
        val commonOffset = if (commonBodySize + 1 == editor.document.lineCount) editor.document.textLength else editor.document.getLineStartOffset(commonBodySize)
        val commonOffsetInNewText = commonOffset + newPrefixText.length

        val textSnapshot = withContext(Dispatchers.EDT) { editor.document.text }

        edtWriteAction {
            val markupModel = DocumentMarkupModel.forDocument(editor.document, project, false)
            disposeHighlighting(lastLogs.drop(commonBodySize))

            CommandProcessor.getInstance().executeCommand(project, {
                // The prefix is inserted first, which is why the cut point was shifted by the
                // prefix length.
                editor.document.insertString(0, newPrefixText)
                editor.document.replaceString(commonOffsetInNewText, editor.document.textLength, newTail)
            }, "LogTextReplacement", UndoConfirmationPolicy.DO_NOT_REQUEST_CONFIRMATION)

            if (editor.document.text != newLogs.joinToString()) {
                LOG.error("editor.document.text != newLogs, snapshot len: ${textSnapshot.length} new doc len: ${editor.document.textLength} logs " +
                                "text len: ${newLogs.joinToString().length} newPrefixText len: ${newPrefixText.length} newTail len: ${newTail.length}" +
                                " common off: $commonOffsetInNewText")
            }

            // Only the inserted prefix and the replaced tail get new highlighting; the common body
            // keeps its old highlighters.
            newLogs.withIndex().take(newPrefixSize).forEach { (lineIndex, logLine) ->
                colorLogLine(lineIndex, logLine, markupModel!!, editor)
            }

            newLogs.withIndex().drop(newPrefixSize + commonBodySize).forEach { (lineIndex, logLine) ->
                colorLogLine(lineIndex, logLine, markupModel!!, editor)
            }
        }

        // This runs after the edit. Adding the height of the inserted prefix keeps the previously
        // visible lines on screen instead of jumping to the new top.
        withContext(Dispatchers.EDT) {
            val oldY = editor.scrollingModel.verticalScrollOffset
            val newPrefixOffset = editor.document.getLineStartOffset(newPrefixSize)
            val gapY = editor.offsetToXY(newPrefixOffset).y
            val newY = oldY + gapY

            doScroll(newY)
        }
    }

    private suspend fun onScrollEvent() {
        // Editor geometry is read on the EDT, and the provider calls below are made from the
        // collector's context.
        val (linesInEditor, visibleStartPosition, visibleEndPosition) = withContext(Dispatchers.EDT) {
            val linesInEditor = editor.document.lineCount
            val visibleArea = editor.scrollingModel.visibleArea
            val visibleStartPosition = editor.xyToLogicalPosition(visibleArea.location)
            val visibleEndPosition = editor.xyToLogicalPosition(Point(visibleArea.x + visibleArea.width, visibleArea.y + visibleArea.height))
            Triple(linesInEditor, visibleStartPosition, visibleEndPosition)
        }

        val visibleStartLine = visibleStartPosition.line
        val visibleEndLine = visibleEndPosition.line

        val middlePageStartLine = linesPerPage * 2
        val middlePageEndLine = linesPerPage * 4 - 1

        val bufferLines = linesPerPage

        // A visible end at or past the last line means the user is at the bottom, so live
        // streaming resumes from the newest timestamp, or from now when the list is empty.
        if (visibleEndLine >= linesInEditor) {
            val timestampToLoadLogsFrom = lastLogs.lastOrNull()?.timestamp ?: Instant.now()
            logProvider.startStreamingLogs(timestampToLoadLogsFrom)

        } else if (visibleStartLine < middlePageStartLine - bufferLines) {
            logProvider.stopStreamingLogs()
            val timestampToLoadLogsFrom = lastLogs.firstOrNull()?.timestamp ?: Instant.now()
            logProvider.scrollNLogsUpRequest(timestampToLoadLogsFrom)

        } else if (visibleEndLine >= middlePageEndLine + bufferLines) {
            logProvider.stopStreamingLogs()
            val timestampToLoadLogsFrom = lastLogs.lastOrNull()?.timestamp ?: Instant.now()
            logProvider.scrollNLogsDownRequest(timestampToLoadLogsFrom)

        } else {
            // Inside the middle band no request is made, but streaming is still stopped.
            logProvider.stopStreamingLogs()
        }
    }
}
