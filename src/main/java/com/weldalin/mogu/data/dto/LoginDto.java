/*
 * Login response holding the user id, session token and userSig.
 */
package com.weldalin.mogu.data.dto;

public class LoginDto {
    public String userId;
    public String token;
    public String userSig;
}
