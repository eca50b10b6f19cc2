/*
 * Builds and checks request signatures over collected "key=value" pairs plus appId, timestamp and
 * nonce. The pairs are sorted, joined with "&", followed by the app key and passed to
 * MD5Utils.getMD5. A signer uses the two-argument constructor, then addPair, then build. A
 * verifier starts empty, takes every received parameter through addPairVerify, then calls verify.
 * Both paths end in createSign, so the order in which pairs are added does not change the result.
 */
package com.weldalin.mogu.tool.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import ren.yale.android.cachewebviewlib.utils.MD5Utils;

/**
 * 接口签名
 */
public class ApiSign {
    public static final String APP_ID = "appId";
    public static final String NONCE = "nonce";
    public static final String SIGN = "sign";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Entries are whole "key=value" strings, so createSign sorts them as text, not by key alone.
     */
    private final List<String> mParam = new ArrayList<>();
    private String mAppId;
    private String mTimestamp;
    private String mNonce;
    private String mAppKey;

    private String mSign;

    public ApiSign() {
    }

    public ApiSign(String appId, String appKey) {
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mTimestamp = String.valueOf(System.currentTimeMillis());
        // The timestamp in milliseconds and a 10-character nonce are fixed at construction.
        this.mNonce = RandomUtil.randomString(10);
    }

    public String getAppId() {
        return mAppId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public String getNonce() {
        return mNonce;
    }

    /**
     * 具备有效判断机制, 无须另外处理null或者空字符串,
     */
    public void addPair(String key, Object value) {
        // Values of other types, including null, are skipped and left out of the signature.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            mParam.add(key + "=" + value);
        } else if (value instanceof DateTime) {
            mParam.add(key + "=" + DateTimeUtil.string((DateTime) value));
        } else if (value instanceof Enum<?>) {
            mParam.add(key + "=" + ((Enum<?>) value).name());
        }
    }

    /**
     * 验证时使用, sign 单独保存, 其余基本类型参数参与签名
     */
    public void addPairVerify(String key, Object value) {
        // Header values are kept for verify's checks and still fall through to the pair list,
        // since verify never calls build.
        if (APP_ID.equals(key)) {
            mAppId = (String) value;
        }
        if (TIMESTAMP.equals(key)) {
            mTimestamp = (String) value;
        }
        if (NONCE.equals(key)) {
            mNonce = (String) value;
        }
        // The received sign is kept apart and left out of the signed text.
        if (SIGN.equals(key)) {
            mSign = (String) value;
            return;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            mParam.add(key + "=" + value);
        }
    }

    public String build() {
        mParam.add(APP_ID + "=" + mAppId);
        mParam.add(TIMESTAMP + "=" + mTimestamp);
        mParam.add(NONCE + "=" + mNonce);

        return createSign();
    }

    public boolean verify(String appKey) {
        this.mAppKey = appKey;

        if (Values.isEmpty(mAppId)) {
            return false;
        }
        if (Values.isEmpty(mAppKey)) {
            return false;
        }
        if (Values.isEmpty(mTimestamp)) {
            return false;
        }
        if (Values.isEmpty(mNonce)) {
            return false;
        }
        if (Values.isEmpty(mSign)) {
            return false;
        }
        // The stored sign must equal the recomputed digest exactly, letter case included.
        return mSign.equals(createSign());
    }

    private String createSign() {
        Collections.sort(mParam);
        String text = Lists.stringJoin(mParam, "&") + mAppKey;
        return MD5Utils.getMD5(text);
    }
}
