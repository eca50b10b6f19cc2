/*
 * Provides the multi-line body editor. In typewriter mode it gives the line holding the caret a
 * coloured span, and it reports cut, copy, paste and selection changes to optional listeners. A
 * collapsed selection change, or gaining focus, runs onCursorMoved. That method keeps one
 * Typewriter span on the caret's layout line. Losing focus, disabling the mode, saving state and
 * detaching all go through removeTypewriter. Touch, key, measure, draw and save calls are wrapped
 * so that exceptions are logged instead of thrown.
 */
package com.weldalin.mogu.tool.view.write;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.writer.edit.WriterEditText;
import com.weldalin.mogu.tool.util.ToastHelper;
import com.weldalin.mogu.tool.util.WriteUtil;

/**
 * 正文写作
 */
public class WriteContent extends WriterEditText {
    /**
     * 打字机颜色
     */
    private Integer mTypewriterColor;
    /**
     * 是否开启了打字机
     */
    private boolean mEnableTypewriter;
    /**
     * 打字机
     */
    private Typewriter mTypewriter;

    /**
     * Gets the selected text on every selection change, or null when nothing is selected.
     */
    private OnSelectListener mListener;
    /**
     * Notified before the default cut, copy or paste runs; cleared on detach.
     */
    private IClipCallback mCallback;

    public WriteContent(Context context) {
        super(context);
        init();
    }

    public WriteContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WriteContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after every constructor: no background drawable, and text aligned to the top instead of
     * centred.
     */
    private void init() {
        setBackground(null);
        setGravity(Gravity.TOP);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The callback fires before super performs the action, so at that point the text has not
        // yet been cut, copied or pasted.
        if (mCallback != null) {
            switch (id) {
                case android.R.id.cut: mCallback.onCut(); break;
                case android.R.id.copy: mCallback.onCopy(); break;
                case android.R.id.paste: mCallback.onPaste(); break;
            }
        }
        boolean consume = super.onTextContextMenuItem(id);
        // Only copy is post-processed: the clip is read back after super has written it, and only
        // a first item that is a SpannableString is touched.
        if (id == android.R.id.copy) {
            ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clip = cm.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence text = clip.getItemAt(0).getText();
                    if (text instanceof SpannableString) {
                        // 去除拷贝文本中的颜色span
                        SpannableString spannable = (SpannableString)text;
                        spannable.removeSpan(BackgroundColorSpan.class);
                        spannable.removeSpan(ForegroundColorSpan.class);
                    }
                }
            }
        }
        // The result from super is returned unchanged, whatever the clipboard handling did.
        return consume;
    }

    // region 打字机有关联的

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a caret move updates the highlight, so while a range is selected the span stays on
        // the line it last covered.
        if (mEnableTypewriter && selStart == selEnd) { // selStart == selEnd 无选区 = 光标移动
            onCursorMoved(selStart);
        }
        // Runs for both ranged and collapsed selections; a collapsed one reports null.
        if (mListener != null) {
            onSelect(selStart, selEnd);
        }
    }

    /**
     * Selection bounds may arrive reversed after a backward drag, e.g. start 10 and end 4 give
     * subSequence(4, 10). If the indexes are out of range, the exception is logged and the
     * listener is not called.
     */
    private void onSelect(int start, int end) {
        try {
            CharSequence selection = null;
            Editable text = getText();
            if (text != null && start != end) {
                selection = text.subSequence(Math.min(start, end), Math.max(start, end));
            }
            mListener.onSelect(WriteContent.this, selection);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus re-highlights only when the mode is on. Losing focus always drops the
        // span, so an unfocused editor shows no highlight.
        if (focused) {
            if (mEnableTypewriter) {
                update();
            }
        } else {
            removeTypewriter();
        }
    }

    /**
     * Maps the caret offset to a layout line and keeps a single span instance. The span is created
     * on first use and skipped if the line is unchanged; otherwise it is detached and reattached.
     * E.g. a caret at 57 on a line covering 40..80 gets a span over 40..80. INCLUSIVE_INCLUSIVE
     * lets text typed at either end of the line extend the span.
     */
    private void onCursorMoved(int cursor) {
        try {
            Layout layout = getLayout();
            if (layout == null) {
                // Layout可能为空，下一帧
                post(() -> onCursorMoved(getSelectionStart()));
                return;
            }
            Editable text = getEditableText();
            if (text == null) return;
            int line = layout.getLineForOffset(cursor);
            if (mTypewriter == null) {
                // 首次
                mTypewriter = new Typewriter();
            } else if (mTypewriter.line == line) {
                // 无需更新
                return;
            } else {
                // 光标移动到另一行
                text.removeSpan(mTypewriter);
            }
            // The line is stored before the span is attached, so the next call on the same line
            // returns early.
            mTypewriter.line = line;
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            text.setSpan(mTypewriter, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClipCallback(IClipCallback callback) {
        mCallback = callback;
    }

    public void setOnSelectListener(OnSelectListener l) {
        mListener = l;
    }

    /**
     * Only sets the flag; nothing is highlighted until the next caret move or focus gain.
     */
    public void typewriter() {
        mEnableTypewriter = true;
    }

    /**
     * Enabling highlights at once only when focused; disabling always drops the span.
     */
    public void setTypewriter(boolean enable) {
        mEnableTypewriter = enable;
        if (enable) {
            if (isFocused()) {
                update();
            }
        } else {
            removeTypewriter();
        }
    }

    /**
     * The colour is read only when a Typewriter is built. So an existing span is dropped and, only
     * if one existed, rebuilt in the new colour; otherwise the colour applies at the next
     * creation.
     */
    public void setTypewriterColor(int color) {
        mTypewriterColor = color;
        if (removeTypewriter()) {
            update();
        }
    }

    private void update() {
        onCursorMoved(getSelectionStart());
    }

    /**
     * 增加容错
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An exception from super is logged and the event is reported as consumed.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 与{@link #onTouchEvent}类似
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            return super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 增加容错
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            e.printStackTrace();
            // onMeasure must set a measured size, so after a failure the raw spec sizes are used.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A failed draw is logged and the frame continues.
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion
    // region SaveState

    @Override
    public Parcelable onSaveInstanceState() {
        try {
            // Removing the span first keeps it out of what super saves. A failure returns null
            // state.
            removeTypewriter(); // 保存前移除打字机Span
            return super.onSaveInstanceState();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 移除打字机
     * @return 是否移除了打字机
     */
    private boolean removeTypewriter() {
        // Returns true only when a span object existed. Nulling it makes the next onCursorMoved
        // build a fresh span with the current colour.
        try {
            if (mTypewriter != null) {
                Editable editable = getEditableText();
                if (editable != null) {
                    editable.removeSpan(mTypewriter);
                }
                mTypewriter = null;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 监听清空
        mCallback = null;
        // 打字机清空
        removeTypewriter();
    }
    // endregion
    // region WordLength

    @Override
    public int getWordMax() {
        // Fixed values for the superclass; 20000 matches the figure in onWordLengthLimit's
        // message.
        return 30000;
    }

    @Override
    public int getWordLength() {
        return 20000;
    }

    @Override
    public int calculateWordLength(CharSequence input) {
        // Other CharSequences are counted through toString, so spans do not affect the count.
        if (input instanceof String) {
            return WriteUtil.wordsCount((String)input);
        } else {
            return WriteUtil.wordsCount(input.toString());
        }
    }

    @Override
    public void onWordLengthLimit() {
        // The toast is posted to the view's queue instead of being shown inline.
        post(() -> ToastHelper.INSTANCE.showSuccess(getContext(), "字数超过上限20000"));
    }
    // endregion

    /** 当前行文字颜色Span  */
    public class Typewriter extends ForegroundColorSpan {
        /**
         * Stays -1 until onCursorMoved assigns a layout line; onCursorMoved compares it to skip
         * re-highlighting the same line.
         */
        int line = -1;

        /**
         * As an inner class it reads the outer mTypewriterColor, and that colour is fixed here for
         * the span's lifetime.
         */
        Typewriter() {
            // -65536 = 0xFFFF0000 红色
            super(mTypewriterColor == null ? -65536 : mTypewriterColor);
        }
    }

    /**
     * Each method runs before the matching default context-menu action.
     */
    public interface IClipCallback {
        void onCut();
        void onCopy();
        void onPaste();
    }

    public interface OnSelectListener {
        /**
         * 选区变化
         * @param selection 选择的文本，无选区时为空
         */
        void onSelect(View view, CharSequence selection);
    }
}
