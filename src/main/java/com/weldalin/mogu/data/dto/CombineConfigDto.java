/*
 * Bundles the ad slot list and the app configuration in one object.
 */
package com.weldalin.mogu.data.dto;

import java.util.List;

public class CombineConfigDto {
    public List<AdColumnDto> adConfig;
    public AppConfigDto appConfig;
}
