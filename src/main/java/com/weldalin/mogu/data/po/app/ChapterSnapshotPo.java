/*
 * Holds a chapter's content as it stood at one time, keyed by chapterId.
 */
package com.weldalin.mogu.data.po.app;

public class ChapterSnapshotPo {
    /** 章节Id */
    public long chapterId;
    /** 快照时间 */
    public long time;
    /** 章节内容快照 */
    public String content;

    /**
     * Snapshot1 through Snapshot10 add no members; each inherits all three fields and differs from
     * the others only by its class.
     */
    public static class Snapshot1 extends ChapterSnapshotPo {
    }

    public static class Snapshot2 extends ChapterSnapshotPo {
    }

    public static class Snapshot3 extends ChapterSnapshotPo {
    }

    public static class Snapshot4 extends ChapterSnapshotPo {
    }

    public static class Snapshot5 extends ChapterSnapshotPo {
    }

    public static class Snapshot6 extends ChapterSnapshotPo {
    }

    public static class Snapshot7 extends ChapterSnapshotPo {
    }

    public static class Snapshot8 extends ChapterSnapshotPo {
    }

    public static class Snapshot9 extends ChapterSnapshotPo {
    }

    public static class Snapshot10 extends ChapterSnapshotPo {
    }
}
