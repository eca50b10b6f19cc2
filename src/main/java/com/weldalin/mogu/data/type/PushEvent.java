package com.weldalin.mogu.data.type;

/**
 * 推送消息事件类型
 */
public @interface PushEvent {
    /** 配置内容已更新 **/
    String CONFIG_CHANGE = "ConfigChange";
    /** 踢下线 **/
    String KICKED_OFFLINE = "KickedOffline";
    /** 接收系统通知 **/
    String RECEIVE_SYSTEM_NOTICE = "ReceiveSystemNotice";
    /** VIP 状态变化 - 已续费 / 已过期 / 是否全勤 **/
    String VIP_STATUS_CHANGE = "VipStatusChange";
    /** 墨豆变化 **/
    String MODOU_CHANGE = "ModouChange";
    /** 更新用户信息 **/
    String UPDATE_PROFILE = "UpdateProfile";
}
