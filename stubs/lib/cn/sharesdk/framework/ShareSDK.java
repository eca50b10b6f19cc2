/** Plain stand-in for ShareSDK (not served here): a Platform for each platform NAME. */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
