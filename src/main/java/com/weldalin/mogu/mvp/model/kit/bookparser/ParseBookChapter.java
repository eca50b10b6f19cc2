/*
 * Chapter record from BookParser: heading, full matched line, and a byte range whose end stays 0
 * until closed.
 */
package com.weldalin.mogu.mvp.model.kit.bookparser;

public class ParseBookChapter {

    public String name;
    public String match;
    public long start;
    public long end;

    public ParseBookChapter(String name, String match, long start) {
        this.name = name;
        this.match = match;
        this.start = start;
    }
}
