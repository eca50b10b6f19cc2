/*
 * Startup outcome, either normal, upgrade, or failure with a message. calCostTime records how long
 * startup took, and delay then reports how much longer to wait to reach a minimum duration.
 */
package com.weldalin.mogu.data.vo;

import android.os.SystemClock;

/**
 * 启动模式
 */
public class StartModeVo {
    public static final byte NORMAL = 1; // 常规启动
    public static final byte UPGRADE = 2; // 升级启动
    public static final byte FAIL = 3;   // 启动失败

    /** 启动模式(正常/升级) **/
    public byte mode;
    /** 启动信息 **/
    public String info;
    /** App启动总耗时 **/
    public long costTime;

    private StartModeVo(byte mode, String info) {
        this.mode = mode;
        this.info = info;
    }

    public static StartModeVo normal() {
        return new StartModeVo(NORMAL, null);
    }

    public static StartModeVo upgrade() {
        return new StartModeVo(UPGRADE, null);
    }

    public static StartModeVo fail(String info) {
        return new StartModeVo(FAIL, info);
    }

    public StartModeVo calCostTime(long startTime) {
        // startTime must come from SystemClock.elapsedRealtime, because the same clock is read
        // here.
        costTime = SystemClock.elapsedRealtime() - startTime;
        return this;
    }

    public long delay(int limit) {
        // The remaining wait is clamped at zero: limit 2000 with costTime 1500 gives 500, and
        // costTime 2500 gives 0. Before calCostTime runs, costTime is 0, so the whole limit is
        // returned.
        return Math.max(0, limit - costTime);
    }
}
