/*
 * An editable text view for writing that combines undo/redo history, fragment and highlight
 * tracking, a typing length limit and ruled underlines. Every edit passes through three input
 * filters in a set order: ComposingFilter, then WriteOutputPipe, which notifies the fragment and
 * highlight controllers, then WordLengthFilter. The setContent, insertContent and replaceContent
 * methods wrap their text in a SystemInputSpan that records whether the change came from the
 * system. Bulk replacements disable the OperationManager during the change and clear its history
 * afterwards. Copy strips color spans from the clipboard, and private editor handles are hidden
 * through reflection.
 */
package com.sellarel.writer.edit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sellarel.writer.ScreenUtils;
import com.sellarel.writer.WordLengthFilter;
import com.sellarel.writer.line.LineHeightEditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WriterEditText extends LineHeightEditText implements TextWatcher, WordLengthFilter.LengthCalculator {

    /**
     * Bundle keys under which onSaveInstanceState stores the view's own state and the operation
     * manager's state.
     */
    private static final String KEY_SUPER = "KEY_SUPER";
    private static final String KEY_OPT = OperationManager.class.getCanonicalName();

    /**
     * Style codes for setUnderLineEnable; any value other than the two dashed codes draws a solid
     * line.
     */
    public static final int UNDERLINE_SOLID = 0;
    public static final int UNDERLINE_DASH = 1;
    public static final int UNDERLINE_DASH_CUT = 2;

    //操作状态
    boolean statusOnCut;
    /**
     * Set before the superclass runs a context menu action and cleared afterwards, so code
     * reacting during that action can tell which action is running.
     */
    boolean statusOnCopy;
    boolean statusOnPaste;
    boolean statusOnRedo;
    boolean statusOnUndo;

    //当前是系统操作
    boolean inputFromSystem;


    //功能管理器
    FragmentController fragmentController;

    /**
     * Package-visible so WriteOutputPipe can reach it; stays null until init runs, which
     * onSelectionChanged guards against.
     */
    HighlightController highlightController;

    private OnTextContextMenuListener mTextContextMenuListener;


    //操作管理器
    private OperationManager mgr;

    /**
     * Typeface captured at construction and used as the base for the bold and normal styles.
     */
    private Typeface mDefaultTypeface;
    //当前激活状态
    private Boolean mItalicEnable;
    /**
     * Tri-state: null means the style was never set, and in that case updateTypeface leaves the
     * current typeface untouched.
     */
    private Boolean mBoldEnable;
    private boolean mIndent;
    //填充空格时是否加入双行的空行
    private boolean mDoubleLine;
    //是否对空格后,弹出的菜单进行裁剪
    private boolean mTrimSpace;

    private boolean mUnderlineEnable = false;
    /**
     * Created lazily by setUnderLineEnable and dropped again when underlining is turned off.
     */
    private Paint mUnderlinePaint;

    public WriterEditText(Context context) {
        super(context);
        init();
    }

    public WriterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WriterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The super constructors can call setText and onSelectionChanged before this runs, which is
     * why those methods check mgr and highlightController for null.
     */
    private void init() {
        mDefaultTypeface = getTypeface();
        //初始化背景
        setBackgroundColor(Color.TRANSPARENT);

        ScreenUtils.init(getContext());

        this.mgr = OperationManager.setup(this);
        this.addTextChangedListener(this);
        this.fragmentController = new FragmentController(this);
        this.highlightController = new HighlightController(this);
        // Replaces any filters set from layout attributes; Android applies filters in array order,
        // each one receiving the previous filter's output.
        this.setFilters(new InputFilter[]{new ComposingFilter(this), new WriteOutputPipe(this), new WordLengthFilter(this)});
    }

    public void setTextContextMenuListener(OnTextContextMenuListener l) {
        mTextContextMenuListener = l;
    }

    public void setOnFragmentListener(int type, OnFragmentListener listener) {
        this.fragmentController.setOnFragmentListener(type, listener);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.fragmentController.setOnTextChangeListener(listener);
    }

    public boolean isOperationEnable() {
        return this.mgr.isEnable();
    }

    public boolean isUnderLineEnable() {
        return mUnderlineEnable;
    }


    /**
     * DASH draws 5dp dashes with 5dp gaps, and DASH_CUT draws 2.5dp dashes with 5dp gaps.
     * Disabling discards the paint, and the invalidate call forces onDraw to pick up the change.
     */
    public void setUnderLineEnable(boolean enable, int color, int style) {
        this.mUnderlineEnable = enable;
        if (mUnderlineEnable) {
            if (mUnderlinePaint == null) {
                mUnderlinePaint = new Paint();
                mUnderlinePaint.setStrokeWidth(ScreenUtils.dpToPx(1));
            }
            mUnderlinePaint.setColor(color);

            if (style == UNDERLINE_DASH) {
                float d = ScreenUtils.dpToPx(5);
                mUnderlinePaint.setPathEffect(new DashPathEffect(new float[]{d, d}, 0));
            } else if (style == UNDERLINE_DASH_CUT) {
                mUnderlinePaint.setPathEffect(new DashPathEffect(new float[]{ScreenUtils.dpToPx(2.5f), ScreenUtils.dpToPx(5)}, 0));
            } else {
                mUnderlinePaint.setPathEffect(null);
            }
        } else {
            mUnderlinePaint = null;
        }
        invalidate();
    }

    /**
     * When the insertion controller is not active yet, the call reposts itself 1 ms later and
     * keeps retrying until isInsertionActive reports true.
     */
    public void hideInsertion() {
        if (isInsertionActive()) {
            hideInsertionHold();
        } else {
            this.postDelayed(new Runnable() {
                @Override
                public void run () {
                    WriterEditText.this.hideInsertion();
                }
            }, 1);
        }
    }

    /**
     * Reads TextView's private mEditor field, fetches its insertion controller through
     * Editor.getInsertionController and calls isActive on it, all by reflection; any failure is
     * printed and reported as inactive.
     */
    public boolean isInsertionActive() {

        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(this);

            Class<?> editor_class = Class.forName("android.widget.Editor");
            Method insertion_m = editor_class.getDeclaredMethod("getInsertionController");
            insertion_m.setAccessible(true);
            Object insertion = insertion_m.invoke(editor);

            Method isActive_m = insertion.getClass().getDeclaredMethod("isActive");
            return (Boolean) isActive_m.invoke(insertion);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same reflective lookup as isInsertionActive and calls hide on the insertion
     * controller; failures are printed and otherwise ignored.
     */
    private void hideInsertionHold() {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(this);

            Class<?> editor_class = Class.forName("android.widget.Editor");
            Method insertion_m = editor_class.getDeclaredMethod("getInsertionController");
            insertion_m.setAccessible(true);
            Object insertion = insertion_m.invoke(editor);

            Method hide_m = insertion.getClass().getDeclaredMethod("hide");
            hide_m.invoke(insertion);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideSelection() {
        hideSelectionHold();
    }

    /**
     * Like hideInsertionHold, but it fetches the selection controller through
     * getSelectionController before calling hide.
     */
    private void hideSelectionHold() {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(this);

            Class<?> editor_class = Class.forName("android.widget.Editor");
            Method insertion_m = editor_class.getDeclaredMethod("getSelectionController");
            insertion_m.setAccessible(true);
            Object insertion = insertion_m.invoke(editor);

            Method hide_m = insertion.getClass().getDeclaredMethod("hide");
            hide_m.invoke(insertion);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public boolean isItalicEnable() {

        // An unset (null) value counts as off.
        return mItalicEnable != null && mItalicEnable;
    }

    /**
     * 是否开启斜体
     */
    public void setItalicEnable(boolean italicEnable) {
        this.mItalicEnable = italicEnable;
        updateTypeface();
    }

    public boolean isBoldEnable() {
        return mBoldEnable != null && mBoldEnable;
    }

    /**
     * 是否开启粗体
     */
    public void setBoldEnable(boolean boldEnable) {
        this.mBoldEnable = boldEnable;
        updateTypeface();
    }

    /**
     * Both flags on gives the default typeface in BOLD_ITALIC with fake bold. Italic alone
     * switches to MONOSPACE ITALIC. Bold alone gives the default typeface in BOLD with fake bold.
     * If both are off but at least one was ever set, the view returns to NORMAL.
     */
    private void updateTypeface() {
        if (mItalicEnable != null && mItalicEnable && mBoldEnable != null && mBoldEnable) {
            setTypeface(mDefaultTypeface, Typeface.BOLD_ITALIC);
            getPaint().setFakeBoldText(true);
        } else if (mItalicEnable != null && mItalicEnable) {
            setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            getPaint().setFakeBoldText(false);
        } else if (mBoldEnable != null && mBoldEnable) {
            setTypeface(mDefaultTypeface, Typeface.BOLD);
            getPaint().setFakeBoldText(true);
        } else if (mItalicEnable != null || mBoldEnable != null) {
            setTypeface(mDefaultTypeface, Typeface.NORMAL);
            getPaint().setFakeBoldText(false);
        }
    }

    public boolean isIndent() {
        return mIndent;
    }

    public void setIndent(boolean indent) {
        mIndent = indent;
    }

    public boolean isDoubleLine() {
        return mDoubleLine;
    }

    /**
     * 设置填充空格时是否加入双行的空行
     */
    public void setDoubleLine(boolean doubleLine) {
        mDoubleLine = doubleLine;
    }

    public boolean isTrimSpace() {
        return mTrimSpace;
    }

    /**
     * 设置是否对空格后,弹出的菜单进行裁剪
     */
    public void setTrimSpace(boolean trimSpace) {
        mTrimSpace = trimSpace;
    }

    public boolean isWriteEnable() {
        return isEnabled() && isOperationEnable();
    }

    /**
     * Extra spacing is 4dp times mult with a multiplier of 1.0. For example, where 4dp equals 8px,
     * a mult of 1.5 adds 12px between lines.
     */
    public void setLineSpacing(float mult) {
        setLineSpacing(ScreenUtils.dpToPx(4) * mult, 1.0f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // The manager is disabled so the replacement is not recorded, then cleared so undo cannot
        // step back past the new text.
        if (this.mgr != null) {

            this.mgr.disable();
            super.setText(text, type);
            this.mgr.clear().enable();
        } else {
            super.setText(text, type);
        }
    }


    @Override
    public boolean onTextContextMenuItem(int id) {
        // Listeners are notified before the superclass performs the action, so they see the text
        // and clipboard as they were before the action.
        boolean consumed;
        switch (id) {
            case android.R.id.paste:
                statusOnPaste = true;
                if (mTextContextMenuListener != null) {
                    mTextContextMenuListener.onPaste();
                }
                break;
            case android.R.id.cut:
                statusOnCut = true;
                if (mTextContextMenuListener != null) {
                    mTextContextMenuListener.onCut();
                }
                break;
            case android.R.id.copy:
                statusOnCopy = true;
                if (mTextContextMenuListener != null) {
                    mTextContextMenuListener.onCopy();
                }
                break;
        }
        consumed = super.onTextContextMenuItem(id);
        if (statusOnCut) {
            statusOnCut = false;
        }
        // Removes color spans from the first clip item when it is Spanned and puts the result back
        // on the clipboard, so highlight colors do not carry over into the copied text.
        if (statusOnCopy) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence text = clip.getItemAt(0).getText();
                    if (text instanceof Spanned) {
                        // Copying into a new SpannableString gives a mutable copy whose spans can
                        // be removed.
                        SpannableString ss = new SpannableString(text);
                        for (Object span : ss.getSpans(0, ss.length(), BackgroundColorSpan.class)) {
                            ss.removeSpan(span);
                        }
                        for (Object span : ss.getSpans(0, ss.length(), ForegroundColorSpan.class)) {
                            ss.removeSpan(span);
                        }
                        // The new clip keeps the original description but carries only the cleaned
                        // first item.
                        clipboard.setPrimaryClip(new ClipData(clip.getDescription(), new ClipData.Item(ss)));
                    }
                }
            }
            statusOnCopy = false;
        }
        if (statusOnPaste) {
            statusOnPaste = false;
        }
        return consumed;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        //初始化之前
        if (highlightController == null) return;
        highlightController.onSelectionChanged(selStart, selEnd, true);
    }

    public void setContent(CharSequence text) {
        setContent(text, false, true);
    }

    /**
     * The SystemInputSpan covers the whole new text and carries the systemInput flag through the
     * filters. With groupChange, the replacement is kept out of the history and the history is
     * cleared, just as in setText.
     */
    public void setContent(CharSequence text, boolean systemInput, boolean groupChange) {
        Editable et = getEditableText();
        if (et == null) return;
        SpannableString ss = new SpannableString(text);
        SystemInputSpan s = new SystemInputSpan(systemInput);
        ss.setSpan(s, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (groupChange) this.mgr.disable();
        // This goes through the input filters, so the length limit and controller notifications
        // apply here too.
        et.replace(0, et.length(), ss);
        if (groupChange) this.mgr.clear().enable();
    }

    public void insertContent(int index, CharSequence text) {
        insertContent(index, text, false);
    }

    /**
     * Leaves the operation manager enabled and its history intact. Any exception, such as an index
     * outside the text, is printed and swallowed, so the call then changes nothing.
     */
    public void insertContent(int index, CharSequence text, boolean systemInput) {
        try {
            Editable et = getEditableText();
            if (et == null) return;
            SpannableString ss = new SpannableString(text);
            SystemInputSpan s = new SystemInputSpan(systemInput);
            ss.setSpan(s, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            et.insert(index, ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void replaceContent(int start, int end, CharSequence text) {
        replaceContent(start, end, text, false);
    }

    /**
     * Works like insertContent, but replaces the range from start to end; a failure is printed and
     * swallowed.
     */
    public void replaceContent(int start, int end, CharSequence text, boolean systemInput) {
        try {
            Editable et = getEditableText();
            if (et == null) return;
            SpannableString ss = new SpannableString(text);
            SystemInputSpan s = new SystemInputSpan(systemInput);
            ss.setSpan(s, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            et.replace(start, end, ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HighlightController getHighlightController() {
        return highlightController;
    }

    public void setOperationListener(OnOperationListener l) {
        mgr.setOperationListener(l);
    }


    @Override
    public boolean canUndo() {
        // Undo and redo state is held entirely by the operation manager.
        return this.mgr.canUndo();
    }

    @Override
    public boolean canRedo() {
        return this.mgr.canRedo();
    }

    public boolean undo() {
        return this.mgr.undo();
    }

    public boolean redo() {
        return this.mgr.redo();
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            //保持激活属性
            updateTypeface();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn before super.onDraw, so the text paints over them.
        if (mUnderlineEnable) {
            final Layout layout = getLayout();
            if (layout != null) {
                int lineH = getLineHeight();

                long range = getLineRangeForDraw(canvas, layout);
                int startLine = unpackRangeStartFromLong(range);
                final int endLine = unpackRangeEndFromLong(range);
                // An end of -1 from getLineRangeForDraw means no text line is in view, so nothing
                // is drawn.
                if (endLine >= 0) {
                    final int paddingLeft = getPaddingLeft();
                    final int right = getWidth() - getPaddingRight();
                    // Non-last lines are shifted by the top padding minus the extra spacing. With
                    // top padding 10, extra spacing 8 and a line bottom of 50, the line lands at y
                    // 52; the last line gets the full padding, giving y 60.
                    final int top = (int) (getPaddingTop() - getLineSpacingExtra());
                    int y = 0;
                    for (int i = startLine; i <= endLine; i++) {
                        y = layout.getLineBottom(i) + (i == endLine ? getPaddingTop() : top);
                        canvas.drawLine(paddingLeft, y, right, y, mUnderlinePaint);
                    }
                    final int h = getHeight();
                    // Continues ruling one line height at a time below the text until the view's
                    // height, so empty space is lined as well.
                    while (y < h) {
                        y += lineH;
                        canvas.drawLine(paddingLeft, y, right, y, mUnderlinePaint);
                    }
                }
            }

        }
        super.onDraw(canvas);
    }

    @Override
    public int calculateWordLength(CharSequence cs) {
        // Counts UTF-16 units, so a character outside the basic plane counts as two.
        return cs.length();
    }

    @Override
    public int getWordLength() {
        // Fixed values returned to WordLengthFilter through the LengthCalculator interface.
        return 20000;
    }

    @Override
    public int getWordMax() {
        return 30000;
    }

    @Override
    public void onWordLengthLimit() {

    }

    /**
     * One rectangle shared by all instances, so reads of it are synchronized.
     */
    private static final Rect sTempRect = new Rect();

    /**
     * 获取画布可视区域范围
     */
    public long getLineRangeForDraw(Canvas canvas, Layout layout) {

        int dtop, dbottom;

        synchronized (sTempRect) {
            if (!canvas.getClipBounds(sTempRect)) {
                // Negative range end used as a special flag
                return packRangeInLong(/* start */0, /* end */-1);
            }

            dtop = sTempRect.top;
            dbottom = sTempRect.bottom;
        }

        dtop = Math.max(dtop, 0);

        final int top = Math.min(layout.getLineTop(getLineCount()), dbottom);

        if (top <= dtop) {
            // Negative range end used as a special flag
            return packRangeInLong(/* start */0, /* end */-1);
        }

        final int start = layout.getLineForVertical(dtop);
        final int end = layout.getLineForVertical(top);

        return packRangeInLong(start, end);
    }

    public static long packRangeInLong(int start, int end) {
        // Start goes in the high 32 bits and end in the low 32 bits; (2, 5) packs to
        // 0x0000000200000005. A negative end is sign-extended over the high half, so (0, -1)
        // unpacks as start -1 and end -1.
        return (((long) start) << 32) | end;
    }

    public static int unpackRangeEndFromLong(long range) {
        return (int) (range & 0x00000000FFFFFFFFL);
    }

    public static int unpackRangeStartFromLong(long range) {
        // An unsigned shift brings the high half down without sign bits.
        return (int) (range >>> 32);
    }


    /**
     * Removes every foreground and background color span from the current text and leaves all
     * other spans in place.
     */
    public void clearSpans() {

        Editable editable = getText();

        ForegroundColorSpan[] foregroundColorSpans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : foregroundColorSpans) {

            editable.removeSpan(span);
        }

        BackgroundColorSpan[] backgroundColorSpans = editable.getSpans(0, editable.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : backgroundColorSpans) {

            editable.removeSpan(span);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER, super.onSaveInstanceState());
        // Pairs the view's state with the manager's exported history in one Bundle.
        bundle.putBundle(KEY_OPT, mgr.exportState());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Casts directly to Bundle, so this only accepts state written by onSaveInstanceState.
        Bundle bundle = ((Bundle) state);
        Parcelable _super = bundle.getParcelable(KEY_SUPER);
        // Restoring the text is kept out of the history, and the saved history is imported
        // afterwards.
        mgr.disable();
        super.onRestoreInstanceState(_super);
        mgr.enable();
        mgr.importState(bundle.getBundle(KEY_OPT));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The one TextWatcher hook in use, registered in init; it hands the finished change to the
        // fragment controller.
        this.fragmentController.onAfterTextChanged(s);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // With no selection and the caret right after a newline plus two ideographic spaces,
            // one delete removes all three characters, taking the indent and the line break
            // together. This requires position >= 3, so the three characters exist.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                int position = getSelectionStart();
                if (position >= 3 && position == getSelectionEnd()) {
                    Editable editText = getEditableText();

                    if (editText.charAt(position - 1) == '　' && editText.charAt(position - 2) == '　'
                            && editText.charAt(position - 3) == '\n') {
                        editText.delete(position - 3, position);
                        return true;
                    }
                }
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            // A failure is printed and the key reported as consumed, so the event does not reach
            // the superclass.
            e.printStackTrace();
            return true;
        }
    }
}
