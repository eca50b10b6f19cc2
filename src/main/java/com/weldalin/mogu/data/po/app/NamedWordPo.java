/*
 * Holds one named word record; id and length are primitives that default to 0, while the other
 * fields may be null.
 */
package com.weldalin.mogu.data.po.app;

public class NamedWordPo {
    public static final String TABLE_NAME = "named_words";

    public long id;

    public Integer category;

    public Integer type;

    public Integer condition;

    public int length;

    public Integer location;

    public String content;
}
