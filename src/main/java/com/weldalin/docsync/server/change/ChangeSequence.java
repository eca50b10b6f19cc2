/*
 * Mutable holder pairing a change value with a sequence value, both set in the constructor and
 * exposed through getters and setters.
 */
package com.weldalin.docsync.server.change;

/**
 * <p><b>Desc：</b><br>
 * document change sequence
 */
public class ChangeSequence {
    private long change;
    private long sequence;

    public ChangeSequence(long change, long sequence) {
        this.change = change;
        this.sequence = sequence;
    }

    public long getChange() {
        return change;
    }

    public void setChange(long change) {
        this.change = change;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
