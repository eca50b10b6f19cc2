package com.weldalin.mogu.tool.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A book's cover is stored as "original;thumbnail", or as one address that serves as both. */
public class BookUtilTest {
    @Test
    public void coverSplitsIntoOriginalAndThumbnail() {
        assertEquals("o.jpg", BookUtil.getCoverOriginal("o.jpg;t.jpg"));
        assertEquals("t.jpg", BookUtil.getCoverThumb("o.jpg;t.jpg"));
        assertEquals("c.jpg", BookUtil.getCoverOriginal("c.jpg"));
        assertEquals("c.jpg", BookUtil.getCoverThumb("c.jpg"));
    }
}
