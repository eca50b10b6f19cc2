package com.weldalin.docsync.base.uitl;

import java.util.ArrayList;
import java.util.List;

/**
 * Text diff for the conflict, snapshot and history screens; the served diff-match-patch library
 * does the work.
 */
public class DiffMatchPatch {
    private final org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch mDmp = new org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch();

    public enum Operation {
        DELETE, INSERT, EQUAL
    }

    public static class Diff {
        public Operation operation;
        public String text;

        public Diff(Operation operation, String text) {
            this.operation = operation;
            this.text = text;
        }
    }

    /** The edits that turn text1 into text2; checklines speeds up long texts line by line. */
    public List<Diff> diff_main(String text1, String text2, boolean checklines) {
        List<Diff> diffs = new ArrayList<>();
        for (org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff d : mDmp.diffMain(text1, text2, checklines)) {
            diffs.add(new Diff(Operation.valueOf(d.operation.name()), d.text));
        }
        return diffs;
    }
}
