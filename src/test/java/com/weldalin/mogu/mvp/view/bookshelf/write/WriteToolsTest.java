/*
 * Tests the editor's tools, each reached from the chapter's more sheet after write has opened a
 * new chapter through WriteActivityTest's helpers, typed its text and waited for the saved label.
 * Tool screens that open as separate activities are taken from Jobs.started and opened by hand.
 * Results are checked in the views and in ChapterManager's stored content, and for settings also
 * in what the StandInServer and the local user record hold. Two tests call the sensitive-word
 * classes or the settings API directly. setUp logs in before it reads the user id and creates the
 * book, and it resets the shared WriteSetup so that no test inherits another's settings.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write;

import static com.weldalin.mogu.mvp.view.bookshelf.write.WriteActivityTest.chapter;
import static com.weldalin.mogu.Jobs.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sellarel.sensitiveword.SensitiveWordFilter;
import com.sellarel.writer.edit.WriterEditText;
import com.weldalin.mogu.Jobs;
import com.weldalin.mogu.R;
import com.weldalin.mogu.Screens;
import com.weldalin.mogu.data.doo.WriteContext;
import com.weldalin.mogu.data.doo.WriteCorrectDetector;
import com.weldalin.mogu.data.doo.WriteSensitive;
import com.weldalin.mogu.data.doo.WriteSetup;
import com.weldalin.mogu.data.dto.WriteSetupDto;
import com.weldalin.mogu.mvp.model.api.Api;
import com.weldalin.mogu.mvp.model.db.manage.reality.BookManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.ChapterManager;
import com.weldalin.mogu.mvp.model.db.manage.reality.Master;
import com.weldalin.mogu.mvp.view.bookshelf.write.named.WriteNamedHumanFragment;
import com.weldalin.mogu.mvp.view.bookshelf.write.sensitive.SensitiveLexiconCustomActivity;
import com.weldalin.mogu.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The editor's tools: settings (J38), search and replace (J40), sensitive words (J41), random names (J42), auto-correct (J43). */
@RunWith(RobolectricTestRunner.class)
public class WriteToolsTest {
    private StandInServer server;
    private long bookId;
    private String userId;
    private WriteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Jobs.server();
        Jobs.login(server, "13850000010");
        userId = Master.INSTANCE.userId();
        bookId = io(() -> BookManager.INSTANCE.create("我的书", "", ""));
        // the settings of a new account (the object outlives a test)
        WriteSetup.INSTANCE.setSetup(new WriteSetupDto());
    }

    @After
    public void tearDown() {
        Jobs.stop(server);
    }

    /** Opens the editor on a new chapter holding that text, saved. */
    private WriteContext write(String text) {
        activity = WriteActivityTest.open(new WriteContext(bookId, -1, -1));
        WriteActivityTest.type(activity, text);
        // Waiting for 内容已保存 means the typed text is stored before a test compares stored content.
        Jobs.until(() -> activity.getSaveStatusView().getText().toString().equals("内容已保存"));
        return activity.getWriteContext();
    }

    private View view(int id) {
        return Screens.find(activity, id);
    }

    private void click(View v) {
        v.performClick();
        // 700 ms after each click lets a sheet, dialog or tool page finish opening.
        Jobs.pass(700);
    }

    private void more(int id) {
        // Taps the more button, then the entry with that id in the sheet it opens; more(R.id.more)
        // therefore taps the sheet's own more entry.
        click(view(R.id.more));
        click(view(id));
    }

    private String content() {
        return ((TextView) activity.findViewById(R.id.content)).getText().toString();
    }

    private String stored(long chapterId) {
        return io(() -> ChapterManager.INSTANCE.getChapter(chapterId).content);
    }

    private boolean shows(String text) {
        // Screens.dump gives the screen's text; it is used for messages that have no view id to
        // look up.
        return Screens.dump(activity).contains(text);
    }

    @Test
    public void j38_editorSettingsApplyAndAreSavedToTheServer() {
        write("正文");
        click(view(R.id.setup));
        Jobs.until(() -> view(R.id.indent) != null);
        click(view(R.id.words));
        // Tapping the words switch in the settings hides the editor's word-count label.
        assertEquals(View.GONE, activity.findViewById(R.id.words).getVisibility());
        // The share state is read before the tap, so the check holds whichever way it started.
        boolean share = activity.getShareView().isEnabled();
        Jobs.until(() -> view(R.id.speed) != null);
        click(view(R.id.share));
        assertNotEquals(share, activity.getShareView().isEnabled());
        ViewGroup colors = (ViewGroup) view(R.id.color);
        click(colors.getChildAt(1));
        // The second colour swatch sets the field's colour to the one WriteSetup now holds.
        assertEquals(android.graphics.Color.parseColor(WriteSetup.INSTANCE.getEditTextColor()), ((TextView) activity.findViewById(R.id.content)).getCurrentTextColor());
        Jobs.until(() -> io(() -> {
            try {
                // Before anything is saved this call throws NullPointerException; the empty string
                // keeps the poll going until the regex matches.
                return Api.app().loadWriteSetup();
            } catch (NullPointerException nothingSavedYet) {
                return "";
            }
        }).matches(".*\"funWordsDisplay\":false.*\"editTextColor\":\"" + WriteSetup.INSTANCE.getEditTextColor() + "\".*"));
        // The same settings must reach the local user record as well.
        Jobs.until(() -> Master.INSTANCE.self().writeSetupJson.contains("\"funWordsDisplay\":false"));
        // the chapter's own settings screen
        more(R.id.more);
        Intent setup = Jobs.started();
        WriteChapterSetupActivity screen = Jobs.open(WriteChapterSetupActivity.class, setup).get();
        screen.findViewById(R.id.light).performClick();
        // Tapping light on the chapter settings screen switches funKeepLight on and sets
        // RESULT_OK.
        assertTrue(WriteSetup.INSTANCE.getFunKeepLight());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void settingsLoadFromTheServerAndExpiredFontAndBackgroundFallBack() throws Exception {
        WriteSetupDto dto = new WriteSetupDto();
        // A time one second in the past marks the saved font and background as expired.
        long past = System.currentTimeMillis() - 1000;
        dto.editTextSize = 12;
        dto.editTextFont = "@font9 -1 " + past + " /none.ttf";
        dto.editBackground = "@bg9 -1 " + past + " /none.png";
        io(() -> {
            Api.app().saveWriteSetup(dto);
            return 0;
        });
        // Loading applies the saved size 12, drops the expired font to an empty string and the
        // background to #FFFFFF, and writes the result to the local user record.
        WriteSetup.INSTANCE.load();
        Jobs.until(() -> WriteSetup.INSTANCE.getEditTextSize() == 12);
        Jobs.until(() -> WriteSetup.INSTANCE.getEditTextFont().isEmpty() && WriteSetup.INSTANCE.getEditBackground().equals("#FFFFFF"));
        Jobs.until(() -> Master.INSTANCE.self().writeSetupJson.contains("\"editTextSize\":12"));
    }

    @Test
    public void j40_searchAndReplaceInChapterVolumeAndBook() {
        WriteContext context = write("苹果很甜，苹果很红。");
        // A second chapter in the same volume, holding 苹果 for the volume-wide search.
        long other = io(() -> ChapterManager.INSTANCE.create(bookId, context.getVolumeId(), "第二章", "苹果园", 3, null));
        more(R.id.search);
        ViewGroup search = (ViewGroup) view(R.id.search);
        ((EditText) search.getChildAt(0)).setText("苹果");
        ((EditText) search.getChildAt(2)).setText("香蕉");
        // Field 0 of the search bar takes the term and field 2 the replacement; 300 ms lets the
        // search run.
        Jobs.pass(300);
        // The fourth bottom button replaces in this chapter, so both 苹果 become 香蕉.
        click(((ViewGroup) view(R.id.bottom)).getChildAt(3));
        Jobs.until(() -> content().contains("香蕉很甜，香蕉很红"));
        assertTrue(stored(context.getChapterId()).contains("香蕉很甜，香蕉很红"));
        ViewGroup range = (ViewGroup) view(R.id.range);
        click(range.getChildAt(2));
        RecyclerView list = (RecyclerView) view(R.id.rv);
        // With this chapter already replaced, the volume range finds one chapter, the one created
        // above.
        Jobs.until(() -> list.getAdapter().getItemCount() == 1);
        Jobs.pass(300);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        click(((ViewGroup) view(R.id.bottom)).getChildAt(3));
        // Replacing in the chosen chapter turns its stored 苹果园 into 香蕉园.
        Jobs.until(() -> stored(other).equals("香蕉园"));
        // the whole book is for members only
        click(range.getChildAt(3));
        assertTrue(shows("全书搜索替换为会员功能"));
        // For a non-member the tap shows the members message and leaves the option unselected.
        assertFalse(range.getChildAt(3).isSelected());
    }

    @Test
    public void j41_sensitiveWordsDetectedAndRewritten() {
        WriteContext context = write("他们在赌博。");
        more(R.id.sensitive);
        click(view(R.id.start));
        // 赌博 is the single hit the scan reports.
        Jobs.until(() -> view(R.id.result) != null && ((TextView) view(R.id.result)).getText().toString().contains("共发现敏感词 1处"));
        // item4 is the mode that puts ** in place of the word, both in storage and on screen.
        click(view(R.id.item4));
        click(view(R.id.ok));
        Jobs.until(() -> stored(context.getChapterId()).contains("他们在**。"));
        Jobs.until(() -> content().contains("他们在**。"));
    }

    @Test
    public void sensitiveRewriteModesAndCustomLexicon() {
        WriteSensitive sensitive = new WriteSensitive();
        String text = "去赌博吧";
        // prepareKeyword builds the keyword set that findWords searches; the one hit is 赌博.
        List<?> found = sensitive.findWords(text, sensitive.prepareKeyword());
        assertEquals(1, found.size());
        // The four filters applied to the same hit: a - between its characters, pinyin initials,
        // full pinyin, and one * per character.
        assertEquals("去赌-博吧", SensitiveWordFilter.filterByInterval(text, (List) found, "-"));
        assertEquals("去db吧", SensitiveWordFilter.filterByPingYinFirst(text, (List) found));
        assertEquals("去dubo吧", SensitiveWordFilter.filterByPingYin(text, (List) found));
        assertEquals("去**吧", SensitiveWordFilter.filterByReplace(text, (List) found, "*"));
        sensitive.destroy();
        // a word of one's own
        write("我爱吃榴莲");
        more(R.id.sensitive);
        click(view(R.id.modify));
        // The lexicon screen is opened by hand from the intent that modify fired.
        SensitiveLexiconCustomActivity custom = Jobs.open(SensitiveLexiconCustomActivity.class, Jobs.started()).get();
        Jobs.pass(300);
        custom.findViewById(R.id.add).performClick();
        Jobs.pass(300);
        ((TextView) Screens.find(custom, R.id.input)).setText("榴莲");
        Screens.find(custom, R.id.ok).performClick();
        Jobs.pass(500);
        WriteSensitive again = new WriteSensitive();
        // selectCustomLexicon comes before prepareKeyword, so the fresh instance finds the word
        // just added.
        again.selectCustomLexicon();
        assertEquals(1, again.findWords("我爱吃榴莲", again.prepareKeyword()).size());
        again.destroy();
    }

    @Test
    public void j42_randomNamesFirstTabFreeOthersForMembers() {
        write("正文");
        more(R.id.named);
        // The name dialog is the first child fragment of the chapter fragment.
        Fragment dialog = chapter(activity).getChildFragmentManager().getFragments().get(0);
        // Polls until the human tab is attached and has a view, and its list (the fifth child)
        // holds names.
        Jobs.until(() -> human(dialog) != null && human(dialog).getView() != null
                && ((RecyclerView) ((ViewGroup) human(dialog).getView()).getChildAt(4)).getAdapter().getItemCount() > 0);
        // 双姓: the lexicon has fewer two-character surnames (3) than names, one name for each
        ViewGroup human = (ViewGroup) human(dialog).getView();
        // Child 3 of the tab's second child is the 双姓 option.
        click(((ViewGroup) human.getChildAt(1)).getChildAt(3));
        Jobs.until(() -> ((RecyclerView) human.getChildAt(4)).getAdapter().getItemCount() == 3);
        // the other kinds of names are for members
        View place = byText(view(R.id.indicator), "地名");
        click(place);
        assertTrue(shows("解锁取名类型"));
        androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) view(R.id.vp);
        // The pager stays on the free first page.
        assertEquals(0, pager.getCurrentItem());
        server.setVip(userId, 1);
        // The server marks the user a member, and the profile is reloaded into Master so the app
        // sees it.
        Master.INSTANCE.onLoginProfile(RuntimeEnvironment.getApplication(), Jobs.await(Api.app().getProfile()));
        click(place);
        // As a member, the same tap moves to the place-names page.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Depth-first: the view itself is checked before its children, and the loop condition also
     * skips views that are not groups; null when nothing matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The first WriteNamedHumanFragment under the dialog, or null before it is attached, which the
     * poll above waits out.
     */
    private static Fragment human(Fragment dialog) {
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof WriteNamedHumanFragment) return f;
        }
        return null;
    }

    @Test
    public void j43_autoCorrectMarksRepeatedCharacters() {
        write("我们们去公园玩。公园里有很多人在散步和聊天大家都很开心快乐");
        click(view(R.id.more));
        click(view(R.id.correct));
        WriterEditText editor = (WriterEditText) activity.findViewById(R.id.content);
        // One highlight, for the doubled 们.
        Jobs.until(() -> editor.getHighlightController().countHighlight(WriteCorrectDetector.CorrectHighlight.class) == 1);
        // typing more than 20 characters in is checked as the user types
        editor.getText().insert(editor.getSelectionStart(), "他他来了");
        // The typed 他他 adds the second highlight.
        Jobs.until(() -> editor.getHighlightController().countHighlight(WriteCorrectDetector.CorrectHighlight.class) == 2);
    }

    @Test
    public void autoCorrectSendsBatchesOf120RetriesWhenTooFastAndStopsAtTheQuota() {
        // a repeat in the third batch, and one past the day's 1000 characters
        StringBuilder text = new StringBuilder();
        // From U+4E00 each index gives a different character, so nothing repeats except 好好 at
        // offset 300, which falls in the third batch of 120 (offsets 240 to 359).
        for (int i = 0; i < 1100; i++) text.append(i == 300 ? "好好" : String.valueOf((char) (0x4E00 + i)));
        // The trailing 好好 sits after offset 1100, beyond the day's 1000.
        write(text.append("好好").toString());
        click(view(R.id.more));
        click(view(R.id.correct));
        WriterEditText editor = (WriterEditText) activity.findViewById(R.id.content);
        // Once more than 800 characters have been checked, 3 s are left for the batch that was
        // asked again.
        Jobs.until(() -> server.correctedToday(userId) > 800);
        Jobs.pass(3000);
        // the third batch was checked (after 5019 it waits and asks again), the last one not
        assertEquals(1, editor.getHighlightController().countHighlight(WriteCorrectDetector.CorrectHighlight.class));
        assertTrue(server.correctedToday(userId) <= 1000);
        ViewGroup floating = (ViewGroup) activity.findViewById(R.id.floatLayout);
        // The last child of the floating layout reports that the day's quota is used up.
        click(floating.getChildAt(floating.getChildCount() - 1));
        assertTrue(shows("检测字数已达上限"));
    }
}
