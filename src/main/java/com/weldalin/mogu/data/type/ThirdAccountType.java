/*
 * Integer codes for the kinds of linked third-party account: QQ, WeChat and Weibo.
 */
package com.weldalin.mogu.data.type;

public @interface ThirdAccountType {
    /** QQ **/
    int QQ = 1;
    /** 微信 **/
    int WX = 2;
    /** 微博 **/
    int WB = 3;
}
