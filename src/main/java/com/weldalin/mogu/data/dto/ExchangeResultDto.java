/*
 * Result of redeeming a code, with the beans and promotion value granted, or an error message.
 */
package com.weldalin.mogu.data.dto;

public class ExchangeResultDto {
    public String id;
    public Long expireAt;
    /**
     * 墨豆数量
     */
    public Integer integral;
    /**
     * 宣传值
     */
    public Integer inviteValue;
    public String error;

    public ExchangeResultDto() {
    }

    /**
     * Builds a result that carries only the code id and its error text.
     */
    public ExchangeResultDto(String id, String error) {
        this.id = id;
        this.error = error;
    }
}
