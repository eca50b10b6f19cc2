package com.weldalin.docsync.base.change;

/**
 * Change states are bit sets of attribute masks.
 */
public class ChangeState {
    /** Whether the state holds the bits of the mask. */
    public static boolean has(long mask, long state) {
        return (state & mask) == mask;
    }
}
