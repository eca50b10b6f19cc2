/*
 * Helpers for EditText: showing or hiding the soft keyboard, setting or inserting text with the
 * cursor placed after it, and prepending an InputFilter. It also holds nickname and password
 * filters. The filters reject a whole insertion rather than trimming it.
 */
package com.weldalin.mogu.tool.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText辅助工具类
 */
public class EditTextUtil {

    public static EditText showSoftKeyboard(EditText view) {
        // Posted to the view's queue, so the view is returned before focus and the keyboard
        // request happen.
        view.post(() -> {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            showSoftInput(view);
        });
        return view;
    }

    public static void hideSoftKeyboard(EditText view) {
        if (view != null) {
            view.clearFocus();
            hideSoftInput(view);
        }
    }

    /**
     * 设置EditText内容并将光标移动到最后
     */
    public static void setText(EditText view, CharSequence text) {
        try {
            view.setText(text);
            view.setSelection(view.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void appendText(EditText view, CharSequence text) {
        try {
            // Inserts at the selection end, so a selected range is kept, not replaced. The cursor
            // then moves past the inserted text, capped at the text length, which filters may have
            // kept shorter.
            int offset = view.getSelectionEnd();
            view.getText().insert(offset, text);
            view.setSelection(Math.min(offset + text.length(), view.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    private static void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 为EditText添加过滤器
     */
    public static void appendFilter(EditText view, InputFilter filter) {
        InputFilter[] filters = new InputFilter[view.getFilters().length + 1];
        // The new filter goes first and the existing ones follow in order; for example, two
        // existing filters give an array of three with the new one at index 0.
        filters[0] = filter;
        System.arraycopy(view.getFilters(), 0, filters, 1, filters.length - 1);
        view.setFilters(filters);
    }

    /**
     * 昵称输入过滤器
     */
    public static class NicknameFilter implements InputFilter {
        private final Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9_]+");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The whole inserted text must match, so one disallowed character rejects the entire
            // insertion; returning null keeps the input as typed.
            Matcher matcher = pattern.matcher(source.toString()); // 中英文, 数字, "_"
            if (!matcher.matches()) {
                return ""; // 不匹配返回空字符串取消本次输入
            }
            return null;
        }
    }

    /**
     * 密码输入过滤器
     */
    public static class PasswordFilter implements InputFilter {
        private final Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5\\s]+");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source.toString()); // 禁止中文/空格
            // find searches anywhere, so a single ideograph or whitespace character in the
            // inserted text rejects all of it.
            if (!matcher.find()) {
                return null;
            }
            return "";
        }
    }
}
