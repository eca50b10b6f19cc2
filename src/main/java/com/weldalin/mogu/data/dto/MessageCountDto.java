/*
 * Counts system notices; the copy constructor duplicates another count, and hasSystemNotice is
 * true for any count above zero.
 */
package com.weldalin.mogu.data.dto;

public class MessageCountDto {
    public int systemNotice;

    public MessageCountDto() {
    }

    public MessageCountDto(MessageCountDto dto) {
        systemNotice = dto.systemNotice;
    }

    public boolean hasSystemNotice() {
        return systemNotice > 0;
    }
}
