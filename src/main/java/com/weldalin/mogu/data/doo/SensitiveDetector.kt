/*
 * Scans edited text for sensitive words on a single background thread and highlights the matches
 * in the WriterEditText. The first detect builds the filter from WriteSensitive keywords;
 * updateKeyword reloads keywords only after that. Highlights are posted back to the editor, and
 * destroy stops new work from being accepted.
 */
package com.weldalin.mogu.data.doo

import androidx.annotation.ColorInt
import com.sellarel.sensitiveword.SensitiveWordFilter
import com.sellarel.sensitiveword.WordLocation
import com.sellarel.writer.edit.WriterEditText
import com.sellarel.writer.highlight.BackgroundHighlight
import com.sellarel.writer.highlight.Highlight
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 敏感词扫描
 */
class SensitiveDetector(private val writer: WriterEditText) {
    @ColorInt var color = 0
    /**
     * Set to null by destroy, after which detect and updateKeyword do nothing.
     */
    private var pool: ExecutorService? = Executors.newSingleThreadExecutor()
    private lateinit var filter: SensitiveWordFilter
    private val wordLocations = ArrayList<WordLocation>()
    private lateinit var highlights: ArrayList<Highlight>

    fun updateKeyword(): SensitiveDetector {
        if (::filter.isInitialized) {
            pool?.submit {
                filter.put(WriteSensitive.getKeywords())
            }
        }
        return this
    }

    fun detect(content: String, fragment: String, start: Int) {
        pool?.submit {
            detectWithHighlight(content, fragment, start)
        }
    }

    fun destroy() {
        pool?.let {
            it.shutdown()
            pool = null
        }
    }

    private fun detectWithHighlight(content: String, fragment: String, start: Int) {
        if (!::filter.isInitialized) {
            filter = SensitiveWordFilter().apply {
                put(WriteSensitive.getKeywords())
            }
        }
        // wordLocations is reused between scans, so it is emptied before the filter fills it.
        if (wordLocations.isNotEmpty()) wordLocations.clear()
        filter.getWordLocations(fragment, wordLocations)
        if (wordLocations.isEmpty()) return
        highlights = ArrayList()
        // Captures this scan's list, so a later scan that replaces highlights cannot change what
        // this post adds.
        val batch = highlights
        wordLocations.forEach {
            // 高亮语句
            highlights.add(BackgroundHighlight(color, it.start + start, it.end + start))
        }
        // Matches are dropped if the editor text no longer equals the scanned content.
        if (writer.text.toString() == content) {
            writer.post {
                writer.highlightController.addHighlight(batch)
            }
        }
    }
}
