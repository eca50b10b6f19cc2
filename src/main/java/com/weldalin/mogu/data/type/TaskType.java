package com.weldalin.mogu.data.type;

/**
 * 任务事件类型
 */
public @interface TaskType {
    /** 每日登录(这里是每日首次打开App) **/
    String DAILY_LOGIN = "daily_login";
    /** 在线阅读时间 **/
    String ONLINE_TIME = "online_time";
    /** 创建作品 **/
    String CREATE_BOOK = "create_book";
    /** 章节被分享 **/
    String CHAPTER_SHARE = "chapter_share";
    /** 书被点赞 **/
    String GIVE_GOOD = "give_good";
    /** 看广告(图广) **/
    String AD_IMAGE = "ad_image";
    /** 看广告(视频广) **/
    String AD_VIDEO = "ad_video";
}
