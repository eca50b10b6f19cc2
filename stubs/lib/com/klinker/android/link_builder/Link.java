/** Stand-in for the Link Builder library (not served here): a piece of text to turn into a link. */
package com.klinker.android.link_builder;

public class Link {
    private final String mText;
    private int mTextColor;
    private boolean mUnderlined = true;
    private OnClickListener mClickListener;

    public interface OnClickListener {
        void onClick(String clickedText);
    }

    public Link(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public Link setTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    public boolean isUnderlined() {
        return mUnderlined;
    }

    public Link setUnderlined(boolean underlined) {
        mUnderlined = underlined;
        return this;
    }

    public OnClickListener getClickListener() {
        return mClickListener;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
        return this;
    }
}
