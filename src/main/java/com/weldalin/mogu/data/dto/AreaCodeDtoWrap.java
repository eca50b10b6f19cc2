package com.weldalin.mogu.data.dto;

import java.util.List;

/**
 * Groups phone area codes under one key, each entry giving the dialing code, country code, country
 * name and pinyin.
 */
public class AreaCodeDtoWrap {
    public String key;
    public List<AreaCodeDto> items;

    public static class AreaCodeDto {
        public String phoneCode;
        public String countryCode;
        public String countryName;
        public String countryPinyin;
    }
}
