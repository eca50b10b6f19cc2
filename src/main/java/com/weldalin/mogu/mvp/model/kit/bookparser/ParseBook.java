/*
 * Plain mutable holder for the book facts, filled through setters and read through getters with no
 * checks: the strings stay null and createAt and size stay 0 until they are set.
 */
package com.weldalin.mogu.mvp.model.kit.bookparser;

/**
 * Book facts taken from the txt file: name, intro, author, creation time (ms) and size (bytes).
 */
public class ParseBook {
    private String name;
    private String intro;
    private String author;
    private long createAt;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
