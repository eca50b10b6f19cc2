/*
 * Bit flags for text changes, each a distinct power of two so they combine with OR; hasFlag
 * reports whether flag shares any bit with target.
 */
package com.sellarel.writer.edit;

public class TextChange {

    public static int ADDITION_WRAP_UNDERLINE = 0x01;
    public static int CONTEXT_MENU_WITH_CUT = 0x02;
    public static int CONTEXT_MENU_WITH_PASTE = 0x04;
    public static int OPERATION_WITH_UNDO = 0x08;
    public static int OPERATION_WITH_REDO = 0x10;
    public static int CHANGE_TEXT_BY_SYSTEM = 0x20;

    public static boolean hasFlag(int flag, int target) {
        return (flag & target) != 0;
    }
}
