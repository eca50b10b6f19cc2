/*
 * Passes each constructor straight to AppCompatEditText and answers false to both canUndo and
 * canRedo. Callers can ask any editor these questions, and only a subclass that overrides them
 * gives other answers.
 */
package com.sellarel.writer.line;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Base editor of the writer. Subclasses with an undo history answer canUndo / canRedo.
 */
public class LineHeightEditText extends AppCompatEditText {

    public LineHeightEditText(Context context) {
        super(context);
    }

    public LineHeightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineHeightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean canUndo() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }
}
