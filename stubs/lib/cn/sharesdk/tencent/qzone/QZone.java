/** Plain stand-in for ShareSDK (not served here): the platform's name for ShareSDK.getPlatform. */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
