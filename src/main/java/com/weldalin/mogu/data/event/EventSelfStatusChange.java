/*
 * Empty marker event with no data, so receivers can react only to its type.
 */
package com.weldalin.mogu.data.event;

public class EventSelfStatusChange {
}
