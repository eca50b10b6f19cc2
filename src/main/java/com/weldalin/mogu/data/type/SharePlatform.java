package com.weldalin.mogu.data.type;

/**
 * 分享平台
 */
public @interface SharePlatform {
    int QQ = 1;         // QQ好友
    int QZONE = 2;      // QQ空间
    int WX = 3;         // 微信好友
    int WX_CIRCLE = 4;  // 微信圈
    int WB = 5;         // 微博
    
    /**
     * SYSTEM is 10, leaving a gap after the platforms numbered 1 to 5.
     */
    int SYSTEM = 10;    // 系统
}
