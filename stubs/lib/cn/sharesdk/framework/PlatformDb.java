/** Plain stand-in for ShareSDK (not served here): a platform's signed-in user; empty, since sign-in is not rebuilt. */
package cn.sharesdk.framework;

public class PlatformDb {
    public String exportData() {
        return "{}";
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserGender() {
        return null;
    }
}
