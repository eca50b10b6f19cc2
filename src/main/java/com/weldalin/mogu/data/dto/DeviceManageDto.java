/*
 * Lists a user's devices together with a verification flag. Each device entry lazily works out its
 * login-time display text and whether it is the current device, then keeps both results in private
 * fields after the first call.
 */
package com.weldalin.mogu.data.dto;

import com.weldalin.mogu.config.Const;
import com.weldalin.mogu.tool.util.DateTimeUtil;

import java.util.List;

import org.joda.time.DateTime;

public class DeviceManageDto {
    public List<DeviceDto> devices;
    public Boolean isVerify;

    public static class DeviceDto {
        public Boolean canSync;
        public String deviceId;
        public Boolean isMaster;
        public String guid;
        public String name;
        public String platform;
        public DateTime lastLoginTime;
        // === 以下为App扩展属性
        private String lastLoginTimeString;
        private Boolean isLocal;    // App扩展属性

        /**
         * The string is built once; changing lastLoginTime afterwards does not change what this
         * returns.
         */
        public String getLastLoginTimeString() {
            if (lastLoginTimeString == null) {
                lastLoginTimeString = "登录时间：" + DateTimeUtil.string(lastLoginTime);
            }
            return lastLoginTimeString;
        }

        /**
         * Compares the app's own device guid with this entry's guid on the first call and keeps
         * the answer for later calls.
         */
        public boolean isLocal() {
            if (isLocal == null) {
                isLocal = Const.getDeviceGuid().equals(guid);
            }
            return isLocal;
        }
    }
}
