/*
 * Verification-code purposes, each carrying the key string that identifies it.
 */
package com.weldalin.mogu.data.type;

/**
 * 验证码类型
 */
public enum AuthCodeType {
    PHONE_LOGIN("phone_login"), //验证码登录
    THIRD_REGISTER("third_register"), //三方登录用
    VERIFY_DEVICE("verify_device"), // 设备验证
    CHANGE_PASSWORD("change_password"), //修改密码
    CHANGE_PHONE_OLD("change_phone_old"), //更换手机号-老手机
    CHANGE_PHONE_NEW("change_phone_new"), //更换手机号-新手机
    LOGOFF_ACCOUNT("logoff_account");

    public String key;

    AuthCodeType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // Returning the key lets the enum be concatenated or formatted straight into text, e.g.
        // PHONE_LOGIN yields phone_login.
        return key;
    }
}
