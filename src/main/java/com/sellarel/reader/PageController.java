/*
 * Splits the current chapter into pages, draws the current page onto the page view's bitmaps, and
 * moves through pages and chapters on request. A single background thread loads the contents list,
 * opens chapters, prefetches neighbouring chapters and computes the read percentage, so these
 * tasks run one at a time in the order they were queued. Opening needs both the view size
 * (pageViewInitSuccess) and openBook; whichever comes second starts init, which loads the contents
 * and then opens the start chapter. Page turns step through mCurPageList and cross chapter borders
 * using chapters held in the prefetch map, and pageCancel steps back over the last turn.
 */
package com.sellarel.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sellarel.reader.model.IBookChapter;
import com.sellarel.reader.model.IBookChapterMark;
import com.sellarel.reader.model.PageInfoModel;
import com.sellarel.reader.model.ReadSettingInfo;
import com.sellarel.reader.model.TurnPageType;
import com.sellarel.reader.util.Utility;
import com.sellarel.reader.util.UtilityData;
import com.sellarel.reader.util.UtilityException;
import com.sellarel.reader.util.UtilityMeasure;
import com.sellarel.reader.util.UtilitySecurity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PageController {

    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Chapters fetched on each side of the current one; starts at 2 and setPrefetchChapterCount
     * keeps it at 1 or more.
     */
    private int mPrefetchChapterCount;

    /**
     * Page at mCurPageIndex in mCurPageList; null when nothing is open or the chapter split into
     * no pages, and then drawContent draws only the background.
     */
    private PageInfoModel mCurPage;
    private String mChapterId;
    private int mCurPageIndex;
    private IBookChapter mCurChapter;
    private List<PageInfoModel> mCurPageList;
    /**
     * Position of mCurChapter in mChapterList, or -1 when no chapter is open; prefetching does
     * nothing while it is -1.
     */
    private int mCurChapterIndex = -1;
    /**
     * Cached copy of the settings' background color, used by drawBackground and, in scroll mode,
     * by drawContent.
     */
    private int mBgColor;

    private IChapterChangeListener mListener;
    private IChapterLoader mLoader;
    private final Context mContext;
    private ReadSettingInfo mSettingInfo;

    private Canvas mCanvas;
    /**
     * Pen position carried from line to line while drawContent lays out a page.
     */
    private int x;
    private int y;
    /**
     * Result of UtilityData.getPercent with a percent sign appended, written by a background task,
     * so it is null until the first calculation and may trail the latest turn.
     */
    private String mPercentage;
    /**
     * Shared text paint: its color comes from the settings' frontColor, while size and bold are
     * set again for each line.
     */
    private final Paint paint = new Paint();
    private boolean pageViewInitSuccess = false;
    private boolean dataInitSuccess = false;
    /**
     * Set before init queues its task so a repeated pageViewInitSuccess or openBook call cannot
     * load the book twice.
     */
    private boolean initSuccess = false;
    /**
     * Chapters keyed by id, refilled by the prefetch task on the background thread and also
     * written by page turns on the caller's thread, hence the synchronized wrapper.
     */
    private final Map<String, IBookChapter> mPrefetchChapterMap;
    /**
     * One thread, so queued tasks never overlap and run in submission order; for example the
     * openChapter task queued inside init's task runs only after the contents list is stored.
     */
    private final ExecutorService mExecutor;
    /**
     * Changed only inside execute's wrapper, so it counts tasks that have started and not
     * finished, not tasks still waiting in the queue.
     */
    private int mTaskExecutingCount = 0;
    /**
     * Reused request list for getChapters; it is cleared and refilled by openChapter and
     * prefetchChapterUpcoming, which both run on the single background thread and so never share
     * it at the same time.
     */
    private final List<String> mTempChapterId = new ArrayList<>();
    /**
     * The order of this list defines which chapter is previous or next and feeds the percentage
     * estimate.
     */
    private List<IBookChapterMark> mChapterList;
    /**
     * Direction of the last completed turn, which pageCancel reverses; NONE until the first turn.
     */
    private TurnPageType lastTurnPageType = TurnPageType.NONE;
    PageTouchListener pageTouchListener;
    public final PageView mPageView;

    /**
     * Takes its Context from the view and applies the settings at once, before any loader or
     * listener is set.
     */
    PageController(PageView pageView, ReadSettingInfo settingInfo) {
        mPrefetchChapterCount = 2;
        mPageView = pageView;
        mContext = pageView.getContext();
        mPrefetchChapterMap = Collections.synchronizedMap(new HashMap<>());
        mExecutor = Executors.newSingleThreadExecutor();
        initPageView(settingInfo);
    }

    public String getChapterId() {
        return mChapterId;
    }

    public void setChapterLoader(IChapterLoader loader) {
        mLoader = loader;
    }

    public void setPageTouchListener(PageTouchListener pageTouchListener) {
        this.pageTouchListener = pageTouchListener;
    }

    public void setChapterChangeListener(IChapterChangeListener listener) {
        mListener = listener;
    }

    /**
     * Called once the view knows its size; one of the two calls that must both happen before init
     * loads anything.
     */
    public void pageViewInitSuccess(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        pageViewInitSuccess = true;
        init();
    }

    /**
     * A null chapterId makes init open the first entry of the contents. Both checks throw before
     * dataInitSuccess is set, so init never runs without a loader and a touch listener.
     */
    public void openBook(String chapterId) {
        if (mLoader == null) throw new IllegalArgumentException("请设置loader");
        if (pageTouchListener == null) throw new IllegalArgumentException("请设置pageTouchListener");
        mChapterId = chapterId;
        dataInitSuccess = true;
        init();
    }

    private void init() {
        // Proceeds only on the first call made after both the view size and openBook are known.
        if (pageViewInitSuccess && dataInitSuccess && !initSuccess) {
            mPageView.setPageMode(mSettingInfo.pageAnimType);
            initSuccess = true;
            execute(() -> {
                mChapterList = mLoader.getContents();
                if (mChapterId == null && !mChapterList.isEmpty()) {
                    mChapterId = mChapterList.get(0).getChapterId();
                }
                // Queues a second task, which runs after this one ends, so mChapterList is already
                // filled when it looks up the chapter.
                openChapter(mChapterId);
            });
        }
    }

    /**
     * Keeps the caller's ReadSettingInfo object itself, so later reset* calls write into that same
     * object; only lineSpacingExtra is derived here, from the font size.
     */
    private void initPageView(ReadSettingInfo settingInfo) {
        try {
            mSettingInfo = settingInfo;

            mSettingInfo.backgroundColor = settingInfo.backgroundColor;

            mSettingInfo.frontSize = settingInfo.frontSize;
            mSettingInfo.frontColor = settingInfo.frontColor;

            mSettingInfo.lineSpacingExtra = UtilityMeasure.getLineSpacingExtra(mContext, mSettingInfo.frontSize);
            mSettingInfo.pageAnimType = settingInfo.pageAnimType;
            mBgColor = mSettingInfo.backgroundColor;
            mPageView.setBgColor(mBgColor);
            paint.setColor(mSettingInfo.frontColor);
            mPageView.setPageMode(mSettingInfo.pageAnimType);
        } catch (Exception ex) {
            UtilityException.catchException(ex);
        }
    }

    public String getPercentage() {
        return mPercentage;
    }

    /**
     * Always starts at page 0. A chapter is treated as missing when the loader returns nothing or
     * returns a chapter whose id is absent from the contents; then onLoadChapterFail is posted,
     * otherwise the page is split, drawn and onTurnChapter is posted with type 0.
     */
    public void openChapter(final String chapterId) {
        execute(() -> {
            mChapterId = chapterId;
            mTempChapterId.clear();
            mTempChapterId.add(chapterId);
            List<IBookChapter> chapters = mLoader.getChapters(mTempChapterId);
            if (!chapters.isEmpty()) {
                mCurChapter = chapters.get(0);
                // Reset before the search so an index left from the previous chapter cannot
                // survive a failed match.
                mCurChapterIndex = -1;
                for (int i = 0; i < mChapterList.size(); i++) {
                    // Matches on the id of the chapter the loader returned, not on the id that was
                    // requested.
                    if (mChapterList.get(i).getChapterId().equals(mCurChapter.getChapterId())) {
                        mCurChapterIndex = i;
                        break;
                    }
                }
                if (mCurChapterIndex == -1) {
                    mCurChapter = null;
                }
            } else {
                mCurChapter = null;
                mCurChapterIndex = -1;
            }
            mCurPageIndex = 0;

            if (mCurChapter == null) {
                // Listener calls are posted to the view's thread because this code runs on the
                // background thread.
                mPageView.post(() -> {
                    IChapterChangeListener listener = mListener;
                    if (listener != null) {
                        listener.onLoadChapterFail(new Exception("章节不存在"));
                    }
                });
            } else {
                // Splits pages and sets mCurPage before drawing; the percentage and prefetch work
                // it queues runs after this task ends.
                initReadInfo();
                mPageView.drawCurPage(false);
                mPageView.post(() -> {
                    IChapterChangeListener listener = mListener;
                    if (listener != null) {
                        listener.onTurnChapter(mCurChapter, 0);
                    }
                });
            }
        });
    }

    public ReadSettingInfo getSettingInfo() {
        return mSettingInfo;
    }

    /**
     * Stores the color both in the settings and in mBgColor, which is the value the draw methods
     * read, then redraws.
     */
    public void resetBgColor(int color) {
        execute(() -> {
            mSettingInfo.backgroundColor = color;
            mBgColor = color;
            if (mSettingInfo.frontColor > 0) {
                paint.setColor(mSettingInfo.frontColor);
            }
            mPageView.drawCurPage(false);
        });
    }

    /**
     * When a page is shown, the chapter is split again with the new size and the page index is
     * clamped to the new last page; for example, index 9 of 10 pages becomes 6 when the chapter
     * now splits into 7 pages.
     */
    public void resetFrontSize(float size) {
        execute(() -> {
            mSettingInfo.frontSize = size;
            if (mCurPage != null) {
                mCurPageList = UtilityMeasure.getPageInfos(mContext, mCurChapter, mSettingInfo, mPageView);
                if (mCurPageList.size() - 1 < mCurPageIndex) {
                    mCurPageIndex = mCurPageList.size() - 1;
                }
                mCurPage = mCurPageList.get(mCurPageIndex);
            }
            mPageView.drawCurPage(false);
        });
    }

    /**
     * The chapter is split again because getPageInfos receives the settings, mode included; the
     * page index is clamped the same way as in resetFrontSize.
     */
    public void resetPageMode(PageMode pageMode) {
        execute(() -> {
            mSettingInfo.pageAnimType = pageMode;
            mPageView.setPageMode(mSettingInfo.pageAnimType);
            if (mCurPage != null) {
                mCurPageList = UtilityMeasure.getPageInfos(mContext, mCurChapter, mSettingInfo, mPageView);
                if (mCurPageList.size() - 1 < mCurPageIndex) {
                    mCurPageIndex = mCurPageList.size() - 1;
                }
                mCurPage = mCurPageList.get(mCurPageIndex);
            }
            mPageView.drawCurPage(false);
        });
    }

    public void setPrefetchChapterCount(int count) {
        // Values below 1, including 0 and negatives, become 1.
        mPrefetchChapterCount = Math.max(1, count);
    }

    /**
     * Loads up to mPrefetchChapterCount chapters before and after the current one, leaving the
     * current one out, in a single loader call, and replaces the whole map. For example, with
     * index 5, a count of 2 and 10 chapters it fetches indexes 3, 4, 6 and 7; at index 0 only 1
     * and 2; at index 9 only 7 and 8.
     */
    void prefetchChapterUpcoming() {
        execute(() -> {
            if (mCurChapterIndex == -1) {
                return;
            }
            mTempChapterId.clear();
            if (mCurChapterIndex > 0) {
                int fromIndex = Math.max(0, mCurChapterIndex - mPrefetchChapterCount);
                // subList excludes its end, so the current chapter is never requested here.
                for (IBookChapterMark chapter : mChapterList.subList(fromIndex, mCurChapterIndex)) {
                    mTempChapterId.add(chapter.getChapterId());
                }
            }
            if (mCurChapterIndex < mChapterList.size() - 1) {
                int fromIndex = mCurChapterIndex + 1;
                int toIndex = Math.min(fromIndex + mPrefetchChapterCount, mChapterList.size());
                for (IBookChapterMark chapter : mChapterList.subList(fromIndex, toIndex)) {
                    mTempChapterId.add(chapter.getChapterId());
                }
            }
            List<IBookChapter> chapters = mLoader.getChapters(mTempChapterId);
            // The lock is held across clear and refill, so a getChapter call from a turn waits
            // rather than seeing a half-filled map.
            synchronized (mPrefetchChapterMap) {
                mPrefetchChapterMap.clear();
                for (IBookChapter chapter : chapters) {
                    mPrefetchChapterMap.put(chapter.getChapterId(), chapter);
                }
            }
        });
    }

    /**
     * Returns only chapters already in the prefetch map, so a neighbour that has not been fetched
     * yet gives null.
     */
    private IBookChapter getChapter(final String chapterId) {
        return mPrefetchChapterMap.get(chapterId);
    }

    /**
     * With isUpdate true, no content is drawn and the background bitmap is not filled, only a
     * canvas is created on it before the view is invalidated.
     */
    void drawPage(Bitmap bitmap, boolean isUpdate) {
        try {
            drawBackground(mPageView.getBgBitmap(), isUpdate);
            if (!isUpdate) {
                drawContent(bitmap);
            }
            mPageView.invalidate();
        } catch (Exception ex) {
            UtilityException.catchException(ex);
        }
    }

    private void drawBackground(Bitmap bgBitmap, boolean isUpdate) {
        try {
            mCanvas = new Canvas(bgBitmap);
            if (!isUpdate) {
                mCanvas.drawColor(mBgColor);
            }
        } catch (Exception ex) {
            UtilityException.catchException(ex);
        }
    }

    private void drawContent(Bitmap bitmap) {
        try {
            mCanvas = new Canvas(bitmap);
            if (mSettingInfo.pageAnimType == PageMode.SCROLL) {
                mCanvas.drawColor(mBgColor);
            }
            if (mCurPage == null || UtilitySecurity.isEmpty(mCurPage.listText)) {
                return;
            }
            for (int i = 0; i < mCurPage.listText.size(); i++) {
                // Text sizes in the page model are in dp and are converted to pixels for each
                // line.
                paint.setTextSize(Utility.dip2px(mContext, mCurPage.listText.get(i).textSize));
                paint.setFakeBoldText(mCurPage.listText.get(i).fakeBoldText);
                paint.setAntiAlias(true);
                if (i == 0) {
                    x = mPageView.getPaddingLeft();
                    y = mCurPage.listText.get(i).height;
                    if (mSettingInfo.pageAnimType == PageMode.SCROLL) {
                        y = mCurPage.listText.get(i).height;
                    } else {
                        y = mPageView.getPaddingTop() + mCurPage.listText.get(i).height;
                    }
                } else {
                    y += mCurPage.listText.get(i).height;
                }

                // Lines with empty text still move y down by their height, so they act as blank
                // space.
                if (!UtilitySecurity.isEmpty(mCurPage.listText.get(i).text)) {
                    mCanvas.drawText(mCurPage.listText.get(i).text, x, y, paint);
                }
            }
        } catch (Exception ex) {
            UtilityException.catchException(ex);
        }
    }

    /**
     * Uses the mCurPageIndex already set by the caller, which is 0 when called from openChapter.
     */
    private void initReadInfo() {
        try {
            mCurPageList = UtilityMeasure.getPageInfos(mContext, mCurChapter, mSettingInfo, mPageView);
            if (!mCurPageList.isEmpty()) {
                mCurPage = mCurPageList.get(mCurPageIndex);
            } else {
                mCurPage = null;
            }

            updateReadPercentage();

            prefetchChapterUpcoming();
        } catch (Exception ex) {
            UtilityException.catchException(ex);
        }
    }

    /**
     * With turnPage false, this only reports whether a previous page can be reached and changes
     * nothing, except that a missing prefetched chapter still posts a failure. At the first page
     * it moves to the end of the previous chapter, but only if that chapter is in the prefetch
     * map; it returns false at the start of the book, when that chapter is not prefetched, or when
     * anything throws, for example while no chapter is open.
     */
    public boolean prePage(boolean turnPage) {
        try {
            if (mCurPageIndex > 0) {
                if (turnPage) {
                    mCurPageIndex--;
                    mCurPage = mCurPageList.get(mCurPageIndex);
                    lastTurnPageType = TurnPageType.PRE;
                    updateReadPercentage();
                    mPageView.drawNextPage();
                }
                return true;
            } else {
                String preChapterId = getPreChapterId(mCurChapter.getChapterId());
                if (preChapterId == null) {
                    return false;
                } else {
                    IBookChapter preChapter = getChapter(preChapterId);
                    if (preChapter == null) {
                        mPageView.post(() -> {
                            IChapterChangeListener listener = mListener;
                            if (listener != null) {
                                listener.onLoadChapterFail(new Exception("章节不存在"));
                            }
                        });
                        return false;
                    } else {
                        if (turnPage) {
                            // The chapter being left goes into the map so pageCancel can return to
                            // it before the next prefetch refills the map.
                            mPrefetchChapterMap.put(mCurChapter.getChapterId(), mCurChapter);
                            mCurChapter = preChapter;
                            // The index moves by one instead of being searched again, which keeps
                            // it in step with the neighbour that getPreChapterId found.
                            mCurChapterIndex--;

                            lastTurnPageType = TurnPageType.PRE;
                            mChapterId = mCurChapter.getChapterId();

                            mCurPageList = UtilityMeasure.getPageInfos(mContext, mCurChapter, mSettingInfo, mPageView);
                            if (!mCurPageList.isEmpty()) {
                                mCurPageIndex = mCurPageList.size() - 1;
                                mCurPage = mCurPageList.get(mCurPageIndex);
                            } else {
                                mCurPageIndex = 0;
                                mCurPage = null;
                            }
                            if (mListener != null) {
                                // Called directly on the caller's thread, not posted; type 1 marks
                                // a backward chapter change, 2 a forward one and 0 an open or
                                // cancel.
                                mListener.onTurnChapter(mCurChapter, 1);
                            }
                            updateReadPercentage();
                            mPageView.drawNextPage();
                            // Refills the map around the new chapter, so the next chapter border
                            // can be crossed too.
                            prefetchChapterUpcoming();
                        }
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            UtilityException.catchException(ex);
            return false;
        }
    }

    /**
     * Mirrors prePage: within the chapter it steps forward, and at the last page it moves to page
     * 0 of the next prefetched chapter; it returns false at the end of the book, when that chapter
     * is not prefetched, or when no pages are loaded yet.
     */
    public boolean nextPage(boolean turnPage) {
        try {
            if (mCurPageIndex < mCurPageList.size() - 1) {
                if (turnPage) {
                    mCurPageIndex++;
                    mCurPage = mCurPageList.get(mCurPageIndex);
                    updateReadPercentage();
                    lastTurnPageType = TurnPageType.NEXT;
                    mPageView.drawNextPage();
                }
                return true;
            } else {
                String nextChapterId = getNextChapterId(mCurChapter.getChapterId());
                if (nextChapterId == null) {
                    return false;
                } else {
                    IBookChapter nextChapter = getChapter(nextChapterId);
                    if (nextChapter == null) {
                        mPageView.post(() -> {
                            IChapterChangeListener listener = mListener;
                            if (listener != null) {
                                listener.onLoadChapterFail(new Exception("章节不存在"));
                            }
                        });
                        return false;
                    } else {
                        if (turnPage) {
                            lastTurnPageType = TurnPageType.NEXT;
                            mPrefetchChapterMap.put(mCurChapter.getChapterId(), mCurChapter);
                            mCurChapter = nextChapter;
                            mCurChapterIndex++;
                            mChapterId = nextChapter.getChapterId();

                            mCurPageList = UtilityMeasure.getPageInfos(mContext, mCurChapter, mSettingInfo, mPageView);
                            if (!mCurPageList.isEmpty()) {
                                mCurPageIndex = 0;
                                mCurPage = mCurPageList.get(mCurPageIndex);
                            } else {
                                mCurPageIndex = 0;
                                mCurPage = null;
                            }
                            if (mListener != null) {
                                mListener.onTurnChapter(mCurChapter, 2);
                            }
                            updateReadPercentage();
                            mPageView.drawNextPage();
                            prefetchChapterUpcoming();
                        }
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            UtilityException.catchException(ex);
            return false;
        }
    }

    /**
     * True before openBook and while a background task runs; a task that is queued but not yet
     * started is not counted.
     */
    public boolean isTaskExecuting() {
        return !dataInitSuccess || mTaskExecutingCount > 0;
    }

    /**
     * Linear search by id; returns null for the first chapter, for an id absent from the contents,
     * or when the search throws.
     */
    private String getPreChapterId(String chapterId) {
        try {
            for (int i = 0; i < mChapterList.size(); i++) {
                if (mChapterList.get(i).getChapterId().equals(chapterId)) {
                    if (i != 0) {
                        return mChapterList.get(i - 1).getChapterId();
                    } else {
                        break;
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            UtilityException.catchException(ex);
            return null;
        }
    }

    /**
     * Same search as getPreChapterId, returning null for the last chapter.
     */
    private String getNextChapterId(String chapterId) {
        try {
            for (int i = 0; i < mChapterList.size(); i++) {
                if (mChapterList.get(i).getChapterId().equals(chapterId)) {
                    if (i != mChapterList.size() - 1) {
                        return mChapterList.get(i + 1).getChapterId();
                    } else {
                        break;
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            UtilityException.catchException(ex);
            return null;
        }
    }

    /**
     * Steps back over the last turn. After a PRE turn it moves forward one page, or, if the turn
     * had crossed into this chapter's last page, back to page 0 of the next chapter; after a NEXT
     * turn it mirrors this. lastTurnPageType is left as it is, and with NONE only the percentage
     * is recomputed.
     */
    public void pageCancel() {
        try {
            if (lastTurnPageType == TurnPageType.PRE) {
                if (mCurPageIndex + 1 >= mCurPageList.size()) {
                    String nextChapterId = getNextChapterId(mCurChapter.getChapterId());
                    if (nextChapterId == null) {
                        return;
                    }
                    mPrefetchChapterMap.put(mCurChapter.getChapterId(), mCurChapter);
                    // Relies on the chapter that the crossing turn put into the map just before it
                    // switched chapters.
                    mCurChapter = getChapter(nextChapterId);
                    mCurChapterIndex++;

                    mChapterId = mCurChapter.getChapterId();
                    mCurPageList = UtilityMeasure.getPageInfos(mContext, mCurChapter, mSettingInfo, mPageView);

                    mCurPageIndex = 0;
                    mListener.onTurnChapter(mCurChapter, 0);
                } else {
                    mCurPageIndex++;
                }
                mCurPage = mCurPageList.get(mCurPageIndex);
            } else if (lastTurnPageType == TurnPageType.NEXT) {
                if (mCurPageIndex <= 0) {
                    String preChapterId = getPreChapterId(mCurChapter.getChapterId());
                    if (preChapterId == null) {
                        return;
                    }
                    mPrefetchChapterMap.put(mCurChapter.getChapterId(), mCurChapter);
                    mCurChapter = getChapter(preChapterId);
                    mCurChapterIndex--;

                    mChapterId = mCurChapter.getChapterId();
                    mCurPageList = UtilityMeasure.getPageInfos(mContext, mCurChapter, mSettingInfo, mPageView);
                    // Returns to the last page of the previous chapter, the page the cancelled
                    // forward turn started from.
                    mCurPageIndex = mCurPageList.size() - 1;
                    mListener.onTurnChapter(mCurChapter, 0);
                } else {
                    mCurPageIndex--;
                }
                mCurPage = mCurPageList.get(mCurPageIndex);
            }
            updateReadPercentage();
        } catch (Exception ex) {
            UtilityException.catchException(ex);
        }
    }

    /**
     * Forwards to the listener only; no page state changes here.
     */
    public void turnPage() {
        if (mListener != null) {
            mListener.onTurnPage();
        }
    }

    /**
     * Assumes every chapter has as many pages as the current one. For example, with 20 chapters, a
     * 10-page current chapter at index 3 and page index 4, the result is getPercent(35, 200). Runs
     * on the background thread, so mPercentage is updated only later.
     */
    private void updateReadPercentage() {
        execute(() -> {
            if (UtilitySecurity.isEmpty(mChapterList) || mCurChapter == null || UtilitySecurity.isEmpty(mCurPageList)) {
                return;
            }
            // 以当前章节的页数估算每章页数
            int allPageCount = mChapterList.size() * mCurPageList.size();
            for (int i = 0; i < mChapterList.size(); i++) {
                if (mChapterList.get(i).getChapterId().equals(mCurChapter.getChapterId())) {
                    int curPageCount = i * mCurPageList.size() + (mCurPageIndex + 1);
                    mPercentage = UtilityData.getPercent(curPageCount, allPageCount) + "%";
                    break;
                }
            }
        });
    }

    /**
     * shutdown lets queued tasks finish but refuses new ones, so a later execute call throws
     * RejectedExecutionException from submit. Queued tasks that still run see the nulled loader
     * and listener, and the exceptions this causes are caught in execute's wrapper.
     */
    public void closeBook() {
        mExecutor.shutdown();
        mLoader = null;
        mListener = null;
        pageTouchListener = null;
    }

    /**
     * Every task goes through this wrapper, which keeps mTaskExecutingCount in step and passes
     * exceptions to UtilityException; the finally block lowers the count even when the task fails.
     */
    private void execute(Runnable runnable) {
        mExecutor.submit(() -> {
            try {
                mTaskExecutingCount++;
                runnable.run();
            } catch (Exception ex) {
                UtilityException.catchException(ex);
            } finally {
                mTaskExecutingCount--;
            }
        });
    }
}
