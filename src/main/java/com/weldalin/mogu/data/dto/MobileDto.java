/*
 * Carries a single phone number.
 */
package com.weldalin.mogu.data.dto;

public class MobileDto {
    /**
     * 手机号
     */
    public String mobile;
}
