/** Plain stand-in for ShareSDK (not served here): the platform's name for ShareSDK.getPlatform. */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
