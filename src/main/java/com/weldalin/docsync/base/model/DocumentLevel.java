package com.weldalin.docsync.base.model;

/**
 * Depth of a document type in the document tree; level 1 hangs under the root.
 */
public class DocumentLevel {
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
}
