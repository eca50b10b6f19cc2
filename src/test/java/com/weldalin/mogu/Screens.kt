/*
 * Collects an activity's windows (its decor view, then every other attached root whose context
 * unwraps to that activity) and builds on that list. render draws the last window. find and
 * findText search from the last window back for the first visible match. dump prints every
 * window's visible tree as indented text.
 */
package com.weldalin.mogu

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream

/** Test helpers: render a window to PNG, find a view in any window, dump the view trees. */
object Screens {
    @JvmStatic
    fun render(activity: Activity): Bitmap {
        val root = windows(activity).last()
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out (0x0)
        // still yields a 1x1 bitmap instead of throwing.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        return bmp
    }

    @JvmStatic
    fun savePng(bmp: Bitmap, file: File): File {
        // absoluteFile gives even a bare relative name a parent directory to create; mkdirs does
        // nothing when it already exists.
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The activity's window first, then the windows it shows on top (dialogs, popups). */
    @JvmStatic
    fun windows(activity: Activity): List<View> {
        val decor = activity.window.decorView
        val global = WindowManagerGlobal.getInstance()
        val others = global.viewRootNames.mapNotNull { global.getRootView(it) }
            .filter { it !== decor && it.isAttachedToWindow && owner(it.context) === activity }
        return listOf(decor) + others
    }

    private fun owner(context: android.content.Context): android.content.Context {
        var c = context
        // Unwraps ContextWrapper bases until it reaches an Activity or a context with no further
        // base, so a dialog built on a themed wrapper still counts as the activity's.
        while (c !is Activity && c is android.content.ContextWrapper && c.baseContext != null) c = c.baseContext
        return c
    }

    /** The topmost visible view with that id. */
    @JvmStatic
    fun find(activity: Activity, id: Int): View? = find(activity) { it.id == id }

    /** The topmost visible view showing exactly that text. */
    @JvmStatic
    fun findText(activity: Activity, text: String): View? = find(activity) { (it as? TextView)?.text?.toString() == text }

    /**
     * reversed puts the last-listed window first, so a view in a dialog wins over one with the
     * same id in the activity underneath.
     */
    private fun find(activity: Activity, match: (View) -> Boolean): View? =
        windows(activity).reversed().firstNotNullOfOrNull { w -> shown(w, match) }

    /** The first shown view that matches: a hidden fragment's view of the same id is passed over. */
    private fun shown(v: View, match: (View) -> Boolean): View? {
        if (v.visibility != View.VISIBLE) return null
        // A match that isn't shown yields null without searching its children, and the search goes
        // on among its siblings.
        if (match(v)) return v.takeIf { it.isShown }
        if (v is ViewGroup) for (i in 0 until v.childCount) shown(v.getChildAt(i), match)?.let { return it }
        return null
    }

    @JvmStatic
    fun dump(activity: Activity): String = StringBuilder().also { out ->
        windows(activity).forEachIndexed { i, w ->
            if (i > 0) out.append("-- window ").append(i).append('\n')
            dump(w, out, 0)
        }
    }.toString()

    private fun dump(v: View, out: StringBuilder, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        // An id with no resource entry makes getResourceEntryName throw, so such a view prints
        // with no name.
        val id = if (v.id != View.NO_ID) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text
        val group = v as? ViewGroup
        // A group with no id and no text but with children gets no line of its own, and its
        // children keep its depth: a bare FrameLayout holding a TextView prints the TextView at
        // the FrameLayout's indent.
        val shown = id.isNotEmpty() || text != null || group == null || group.childCount == 0
        if (shown) {
            out.append("  ".repeat(depth)).append(v.javaClass.simpleName).append(id)
                .append(" [").append(v.width).append('x').append(v.height).append(']')
            if (text != null && text.isNotEmpty()) out.append(" \"").append(text).append('"')
            if (v is android.widget.ProgressBar) out.append(" ").append(v.progress).append('/').append(v.max)
            if (v is android.widget.Checkable) out.append(if (v.isChecked) " (on)" else " (off)")
            if (!v.isEnabled) out.append(" (disabled)")
            out.append('\n')
        }
        if (group != null) for (i in 0 until group.childCount) dump(group.getChildAt(i), out, if (shown) depth + 1 else depth)
    }
}
