/*
 * Volume record from BookParser: name, byte range and the chapters inside it, with a null list if
 * none.
 */
package com.weldalin.mogu.mvp.model.kit.bookparser;

import java.util.List;

public class ParseBookVolume {

    public String name;
    public long start;
    public long end;

    public List<ParseBookChapter> chapters;

    public ParseBookVolume(String name, long start) {
        this.name = name;
        this.start = start;
    }
}
