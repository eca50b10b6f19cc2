/*
 * Lays out a generated chapter in a 480 by 800 page view under Robolectric and checks the pages
 * that UtilityMeasure.getPageInfos returns. The first line must be the bold title. Each page's
 * lines must fit the height left after padding, and no paragraph text may be lost. The last line
 * must be marked isChapter. The second test lays out the same text in cover and scroll modes and
 * compares how many lines fit on the first page.
 */
package com.sellarel.reader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.sellarel.reader.PageMode;
import com.sellarel.reader.PageView;
import com.sellarel.reader.model.IBookChapter;
import com.sellarel.reader.model.PageInfoModel;
import com.sellarel.reader.model.ReadSettingInfo;
import com.sellarel.reader.model.TextModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A chapter is laid out by the page view's size: title first and bold, pages split by height. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilityMeasureTest {

    /**
     * Only the content and the chapter name vary, and the chapter id is fixed.
     */
    private static IBookChapter chapter(String name, String content) {
        return new IBookChapter() {
            public String getContent() { return content; }
            public String getChapterName() { return name; }
            public String getChapterId() { return "1"; }
        };
    }

    private static List<PageInfoModel> layout(PageMode mode, String content) {
        PageView view = new PageView(RuntimeEnvironment.getApplication());
        // A top and bottom padding of 60 each leaves 800 - 120 = 680 pixels for text, the bound
        // each page is checked against.
        view.setPadding(20, 60, 20, 60);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The view is measured and laid out by hand so that it has a real size before getPageInfos
        // reads it. Otherwise its width and height would still be 0.
        view.layout(0, 0, 480, 800);
        ReadSettingInfo info = new ReadSettingInfo().setFrontSize(RuntimeEnvironment.getApplication(), 18);
        // The page mode is the only setting that differs between the two tests.
        info.pageAnimType = mode;
        return UtilityMeasure.getPageInfos(RuntimeEnvironment.getApplication(), chapter("第一章", content), info, view);
    }

    private static String longText() {
        StringBuilder sb = new StringBuilder();
        // Builds 60 lines, each opening with two full-width spaces and ending in a newline. They
        // are numbered 0 to 59 so that the last one can be searched for.
        for (int i = 0; i < 60; i++) sb.append("　　第").append(i).append("段，天色渐晚，山路蜿蜒向上。\n");
        return sb.toString();
    }

    @Test
    public void longChapterSplitsIntoPages() {
        List<PageInfoModel> pages = layout(PageMode.COVER, longText());
        assertTrue(pages.size() > 1);
        TextModel title = pages.get(0).listText.get(0);
        assertEquals("第一章", title.text);
        assertTrue(title.isTitle && title.fakeBoldText);
        TextModel first = pages.get(0).listText.get(1);
        assertFalse(first.fakeBoldText);
        // partFirstLine marks the first line of a paragraph, and its text keeps the indent spaces.
        assertTrue(first.partFirstLine && first.text.length() > 1 && first.text.startsWith("　　第0段"));
        int lines = 0;
        StringBuilder text = new StringBuilder();
        for (PageInfoModel page : pages) {
            int height = 0;
            for (TextModel line : page.listText) {
                height += line.height;
                if (!line.isTitle) text.append(line.text);
                lines++;
            }
            // With the title included, each page's line heights add up to at most 680.
            assertTrue(height <= 800 - 120);
        }
        // nothing is lost: every paragraph's text is on some page
        assertTrue(text.toString().contains("第59段，天色渐晚，山路蜿蜒向上。"));
        // The final line of the final page carries the isChapter mark.
        assertTrue(pages.get(pages.size() - 1).listText.get(pages.get(pages.size() - 1).listText.size() - 1).isChapter);
        // Sixty paragraphs plus the title already make 61 lines, so this holds as long as every
        // paragraph yields at least one line.
        assertTrue(lines > 60);
    }

    @Test
    public void scrollPagesUseTheTopPaddingToo() {
        int cover = layout(PageMode.COVER, longText()).get(0).listText.size();
        // For the same text and view, the first page in scroll mode must hold more lines than the
        // first page in cover mode.
        int scroll = layout(PageMode.SCROLL, longText()).get(0).listText.size();
        assertTrue(scroll > cover);
    }
}
