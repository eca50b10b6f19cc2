/** Stand-in for the Link Builder library (not served here): marks every occurrence of each link's text with a ClickableSpan in its color and underline, on the TextView. */
package com.klinker.android.link_builder;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkBuilder {
    private final TextView mTextView;
    private CharSequence mText;
    private final List<Link> mLinks = new ArrayList<>();

    private LinkBuilder(TextView textView) {
        mTextView = textView;
        mText = textView.getText();
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLink(Link link) {
        mLinks.add(link);
        return this;
    }

    public LinkBuilder setText(CharSequence text) {
        mText = text;
        return this;
    }

    public CharSequence build() {
        SpannableString text = new SpannableString(mText == null ? "" : mText);
        String plain = text.toString();
        for (final Link link : mLinks) {
            if (link.getText() == null || link.getText().isEmpty()) continue;
            for (int i = plain.indexOf(link.getText()); i >= 0; i = plain.indexOf(link.getText(), i + link.getText().length())) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.getClickListener() != null) link.getClickListener().onClick(link.getText());
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        if (link.getTextColor() != 0) paint.setColor(link.getTextColor());
                        paint.setUnderlineText(link.isUnderlined());
                    }
                }, i, i + link.getText().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mTextView.setText(text);
        // The library installs its own touchable movement method, which also highlights a link
        // while it is pressed; this stub uses the plain LinkMovementMethod, so pressed links get
        // no highlight.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return text;
    }
}
