package com.weldalin.mogu.data.event;

/** Token已失效，通过{@link com.weldalin.mogu.data.po.app.Account#tokenExpire()}发出 */
public class EventTokenInvalid {
}
