/*
 * Holds the five text fields of a chapter image and hands them to a rendering style chosen by
 * name. getImageStyle builds a new style object on every call, copies the fields into it through
 * setParam, and returns it ready for createBitmap or createFile.
 */
package com.weldalin.mogu.data.doo.chapter_image;

/**
 * 章节图像的绘制
 */
public class ChapterImageMaker {
    private final String mAvatar;
    private final String mNickname;
    private final String mGugu;
    private final String mTitle;
    private final String mContent;

    public ChapterImageMaker(String avatar, String nickname, String gugu, String title, String content) {
        mAvatar = avatar;
        mNickname = nickname;
        mGugu = gugu;
        mTitle = title;
        mContent = content;
    }

    public ChapterImageStyle getImageStyle(String style) {
        ChapterImageStyle imageStyle;
        // "default" and any unknown name fall through to DefaultChapterImageStyle; a null name
        // throws NullPointerException, since switching on a null String does.
        switch (style) {
            case "style1":
                imageStyle = new ChapterImageStyle1();
                break;
            case "style2":
                imageStyle = new ChapterImageStyle2();
                break;
            case "style3":
                imageStyle = new ChapterImageStyle3();
                break;
            case "style4":
                imageStyle = new ChapterImageStyle4();
                break;
            case "default":
            default:
                imageStyle = new DefaultChapterImageStyle();
        }
        imageStyle.setParam(mAvatar, mNickname, mGugu, mTitle, mContent);
        return imageStyle;
    }
}
