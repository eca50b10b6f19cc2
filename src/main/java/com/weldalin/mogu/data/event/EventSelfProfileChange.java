package com.weldalin.mogu.data.event;

/** 资料被修改 */
public class EventSelfProfileChange {
}
