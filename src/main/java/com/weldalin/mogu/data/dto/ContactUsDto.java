/*
 * One contact entry with a title, account text and icon.
 */
package com.weldalin.mogu.data.dto;

public class ContactUsDto {
    public String title;
    public String account;
    public String icon;
}
