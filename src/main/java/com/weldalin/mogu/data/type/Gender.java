package com.weldalin.mogu.data.type;

/**
 * 性别定义
 */
public @interface Gender {
    /**
     * An int field left unset reads 0, the same as PRIVACY.
     */
    int PRIVACY = 0; // 保密
    int MALE = 1;    // 男
    int FEMALE = 2;  // 女
}
