/*
 * Holds an account's profile, token pair and membership values, and writes itself through the
 * AppHolder account store. fillProfile copies a ProfileDto in, updateToken and tokenExpire change
 * the token pair, and save, saveSync or saveOrUpdate persist the result; tokenExpire changes
 * memory only, so a save must follow it. updateToken and tokenWillExpire share the last refresh
 * time kept in AppCache under refresh_token_time. guest builds a placeholder account with an empty
 * userId.
 */
package com.weldalin.mogu.data.po.app;

import com.weldalin.mogu.data.dto.ProfileDto;
import com.weldalin.mogu.data.event.EventTokenInvalid;
import com.weldalin.mogu.data.event.Events;
import com.weldalin.mogu.mvp.model.cache.AppCache;
import com.weldalin.mogu.mvp.model.db.hold.AppHolder;
import com.weldalin.mogu.tool.util.Values;

public class Account {
    public static final String TABLE_NAME = "accounts";

    public String userId = "";

    public String token;

    public String deviceId;

    public String masterDeviceId;

    public String userSig;

    public String gugu;

    public String nickname;

    public String avatar;

    public String signature;

    public Integer gender;

    public Integer age;

    public Integer modou;

    public Integer inviteValue;

    public Long registerTime;

    /** 密码锁 */
    public String passwordLock;

    /** 账号绑定 */
    public String accountPhone;
    public String accountQq;
    public String accountWx;
    public String accountWb;

    /** 成长等级 */
    public Integer memberGrowth;
    public Integer memberGrowthUp;
    public Integer memberVip;
    public Long memberEndTime;

    public String writeSetupJson;

    /**
     * Overwrites profile fields from dto but leaves token, userSig and writeSetupJson as they
     * were; dto.loginAccount and dto.memberInfo are dereferenced, so either being null throws
     * NullPointerException.
     */
    public Account fillProfile(ProfileDto dto) {
        userId = dto.userId;
        deviceId = dto.deviceId;
        masterDeviceId = dto.masterDeviceId;
        gugu = dto.gugu;
        nickname = dto.nickname;
        avatar = dto.avatar;
        signature = dto.signature;
        gender = dto.gender;
        age = dto.age;
        // The dto's integral value is stored in modou.
        modou = dto.integral;
        inviteValue = dto.inviteValue;
        registerTime = dto.registerTime;
        passwordLock = dto.passwordLock;
        // 登录账号
        accountPhone = dto.loginAccount.phone;
        accountQq = dto.loginAccount.qq;
        accountWx = dto.loginAccount.wx;
        accountWb = dto.loginAccount.wb;
        // 会员信息
        memberVip = dto.memberInfo.vip;
        memberGrowth = dto.memberInfo.growth;
        memberGrowthUp = dto.memberInfo.growthUp;
        memberEndTime = dto.memberInfo.endTime;
        return this;
    }

    /**
     * Login state depends only on userId, not on whether a token is set.
     */
    public boolean isLogin() {
        return Values.noEmpty(userId);
    }

    public boolean isUnLogin() {
        return Values.isEmpty(userId);
    }

    /** @return token是否还有效 */
    public boolean tokenValid() {
        return Values.noEmpty(token);
    }

    public boolean tokenInvalid() {
        return Values.isEmpty(token);
    }

    /** Token将要过期 */
    public boolean tokenWillExpire() {
        // A missing key yields 0, so an account that has never refreshed counts as about to
        // expire.
        long lastRefreshTime = AppCache.getLong("refresh_token_time", 0L);
        long currentTime = System.currentTimeMillis();
        // The threshold is one hour in milliseconds, and abs also treats a clock set back by an
        // hour or more as due. Example: refreshed at 1,000,000 and now 2,800,000 gives 1,800,000,
        // below 3,600,000, so the result is false.
        return Math.abs(currentTime - lastRefreshTime) >= 3600000L;
    }

    /** 是否设置密码锁 */
    public boolean hasPasswordLock() {
        return Values.noEmpty(passwordLock);
    }

    /** 更新登录token */
    public Account updateToken(String token, String userSig) {
        this.token = token;
        this.userSig = userSig;
        // Stamping the time here restarts the one-hour window that tokenWillExpire checks.
        AppCache.putLong("refresh_token_time", System.currentTimeMillis());
        return this;
    }

    /**
     * Token失效，请另行{@link #save()}来保存
     */
    public Account tokenExpire() {
        token = "";
        userSig = "";
        // Posted through Events to the RxBus only after both token fields are cleared.
        Events.post(new EventTokenInvalid());
        return this;
    }

    public void save() {
        // Writes on a new background thread and returns at once; the caller gets no result or
        // error, and two quick saves may finish in either order.
        new Thread(this::saveSync).start();
    }

    public void saveSync() {
        // Runs on the calling thread.
        AppHolder.instance.account().update(this);
    }

    public void saveOrUpdate(String userId) {
        this.userId = userId;
        // When exist returns null there is no row for this userId, so the whole account is
        // inserted; otherwise only token and userSig are written, and other changed fields are not
        // saved here.
        if (AppHolder.instance.account().exist(userId) == null) {
            AppHolder.instance.account().insert(this);
        } else {
            AppHolder.instance.account().updateToken(userId, token, userSig);
        }
    }

    /**
     * userId and token are empty strings and writeSetupJson is an empty JSON object; modou,
     * inviteValue and the four account binding fields stay null.
     */
    public static Account guest() {
        Account account = new Account();
        String nullString = "";
        account.userId = "";
        account.token = nullString;
        account.deviceId = nullString;
        account.masterDeviceId = nullString;
        account.userSig = nullString;
        account.gugu = nullString;
        // The guest gets a placeholder nickname instead of an empty one.
        account.nickname = "未登录";
        account.avatar = nullString;
        account.signature = nullString;
        account.gender = 0;
        account.age = 0;
        account.registerTime = 0L;
        account.memberVip = 0;
        account.memberGrowth = 0;
        account.memberGrowthUp = 0;
        account.memberEndTime = 0L;
        account.passwordLock = "";
        account.writeSetupJson = "{}";
        return account;
    }
}
