/** Plain stand-in for ShareSDK (not served here): the platform's name for ShareSDK.getPlatform. */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
