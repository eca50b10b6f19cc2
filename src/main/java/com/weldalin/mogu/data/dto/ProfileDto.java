/*
 * User profile as exchanged with the server, including membership and linked login accounts; it
 * and its nested types are Serializable. from builds a profile from a locally stored Account. It
 * copies fields one to one, except that the account's modou becomes integral and the four member
 * fields fill a new MemberInfo.
 */
package com.weldalin.mogu.data.dto;

import com.weldalin.mogu.data.po.app.Account;

import java.io.Serializable;

public class ProfileDto implements Serializable {
    public String userId;
    public String deviceId;
    public String masterDeviceId;
    public String gugu;
    /** 昵称 */
    public String nickname;
    /** 头像 */
    public String avatar;
    /** 个性签名 */
    public String signature;
    /** 性别 */
    public Integer gender;
    public Integer age;
    /** 墨豆(数量) */
    public Integer integral;
    /** 宣传值 */
    public Integer inviteValue;
    public Long registerTime;

    // 登录账号
    public LoginAccount loginAccount;
    /** 锁定App时需要的密码 */
    public String passwordLock;
    public String token;
    public MemberInfo memberInfo;

    /**
     * loginAccount and passwordLock are not set here and stay null.
     */
    public static ProfileDto from(Account account) {
        ProfileDto dto = new ProfileDto();

        dto.token = account.token;
        dto.userId = account.userId;
        dto.deviceId = account.deviceId;
        dto.masterDeviceId = account.masterDeviceId;
        dto.gugu = account.gugu;
        dto.nickname = account.nickname;
        dto.avatar = account.avatar;
        dto.signature = account.signature;
        dto.gender = account.gender;
        dto.age = account.age;
        // Account holds the bean count as modou; here it becomes integral.
        dto.integral = account.modou;

        dto.inviteValue = account.inviteValue;
        dto.registerTime = account.registerTime;
        // A MemberInfo is always created, even if every member field on the account is null.
        dto.memberInfo = new MemberInfo();
        dto.memberInfo.vip = account.memberVip;
        dto.memberInfo.growth = account.memberGrowth;
        dto.memberInfo.growthUp = account.memberGrowthUp;
        dto.memberInfo.endTime = account.memberEndTime;
        return dto;
    }

    /** 会员信息 */
    public static class MemberInfo implements Serializable {
        /** 会员等级 */
        public Integer vip;
        /** 会员成长值 */
        public Integer growth;
        public Integer growthUp;
        /** 会员到期时间戳 */
        public Long endTime;
    }

    public static class LoginAccount implements Serializable {
        // 手机号
        public String phone;
        public String wb;
        public String qq;
        public String wx;
    }
}
