/*
 * Turns one chapter into pages. addLines breaks the title and each paragraph into TextModel lines
 * of fixed height, and getPageInfos packs those lines greedily into PageInfoModel pages. The page
 * view's current size and padding set the limits, so the view must already be laid out.
 */
package com.sellarel.reader.util;

import android.content.Context;
import android.graphics.Paint;

import com.sellarel.reader.PageMode;
import com.sellarel.reader.PageView;
import com.sellarel.reader.model.IBookChapter;
import com.sellarel.reader.model.PageInfoModel;
import com.sellarel.reader.model.ReadSettingInfo;
import com.sellarel.reader.model.TextModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 排版：把一章的标题和正文按视图大小拆成逐行、逐页的 TextModel
 */
public class UtilityMeasure {

    /** 标题比正文大的字号（dp） */
    private static final float TITLE_SIZE_EXTRA = 6;

    /**
     * Line spacing in px: half the font size in dp.
     */
    public static int getLineSpacingExtra(Context context, float frontSize) {
        // For example, font size 18 gives 9dp, which is 27 px at density 3.
        return Utility.dip2px(context, frontSize / 2);
    }

    /**
     * Lines are broken to the view's width less its side padding. A page holds the lines whose
     * heights (text size + settingInfo.lineSpacingExtra) fit in the view's height less its top and
     * bottom padding; SCROLL pages join without gaps, so they use the full height. The title comes
     * first, bold and larger; every chapter gives at least one page.
     */
    public static List<PageInfoModel> getPageInfos(Context context, IBookChapter chapter, ReadSettingInfo settingInfo, PageView pageView) {
        List<PageInfoModel> pages = new ArrayList<>();
        if (chapter == null) {
            return pages;
        }
        int width = pageView.getWidth() - pageView.getPaddingLeft() - pageView.getPaddingRight();
        int height = pageView.getHeight();
        if (settingInfo.pageAnimType != PageMode.SCROLL) {
            height -= pageView.getPaddingTop() + pageView.getPaddingBottom();
        }
        Paint paint = new Paint();
        List<TextModel> lines = new ArrayList<>();
        addLines(context, paint, lines, chapter.getChapterName(), settingInfo.frontSize + TITLE_SIZE_EXTRA, true, width, settingInfo.lineSpacingExtra);
        String content = chapter.getContent();
        if (content != null) {
            // Limit -1 keeps empty paragraphs, trailing ones included, so blank lines still take a
            // line's height.
            for (String paragraph : content.split("\n", -1)) {
                addLines(context, paint, lines, paragraph, settingInfo.frontSize, false, width, settingInfo.lineSpacingExtra);
            }
        }
        if (!lines.isEmpty()) {
            lines.get(lines.size() - 1).isChapter = true;
        }

        PageInfoModel page = null;
        int used = 0;
        for (TextModel line : lines) {
            // A new page starts when the line would overflow, unless the page is still empty, so a
            // line taller than the page still gets a page of its own. For example, with height
            // 1000 and 60 px lines, 16 lines fit (960) and the 17th starts page 2.
            if (page == null || (used + line.height > height && !page.listText.isEmpty())) {
                page = new PageInfoModel();
                // Zero-based index of the page within the chapter.
                page.pages = pages.size();
                page.title = chapter.getChapterName();
                pages.add(page);
                used = 0;
            }
            page.listText.add(line);
            used += line.height;
        }
        return pages;
    }

    private static void addLines(Context context, Paint paint, List<TextModel> out, String text, float textSize,
                                 boolean title, int width, int spacing) {
        if (text == null) text = "";
        paint.setTextSize(Utility.dip2px(context, textSize));
        paint.setFakeBoldText(title);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Height from ascent to descent, plus spacing added as given in px.
        int lineHeight = fm.descent - fm.ascent + spacing;
        int start = 0;
        do {
            // breakText counts the characters that fit the width; the minimum of 1 keeps the loop
            // moving when the width is tiny. Empty text gives one empty line and leaves the loop
            // at once.
            int count = text.isEmpty() ? 0 : Math.max(1, paint.breakText(text, start, text.length(), true, Math.max(width, 1), null));
            TextModel line = new TextModel();
            line.text = text.substring(start, start + count);
            line.textSize = textSize;
            line.textLength = count;
            line.isTitle = title;
            line.fakeBoldText = title;
            // True only for the first line of each title or paragraph.
            line.partFirstLine = start == 0;
            line.height = lineHeight;
            out.add(line);
            start += count;
        } while (start < text.length());
    }
}
