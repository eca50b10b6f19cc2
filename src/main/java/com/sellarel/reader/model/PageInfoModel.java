/*
 * Mutable page holder: a page count, a title and laid-out lines.
 */
package com.sellarel.reader.model;

import java.util.ArrayList;
import java.util.List;

public class PageInfoModel {
    public int pages;
    public String title;

    public List<TextModel> listText = new ArrayList<>();
}
