/*
 * One old backup volume with its title, brief and sort value, and its chapters as a list.
 */
package com.weldalin.mogu.data.dto.backup;

import java.util.List;

public class OldBackupBookVolume {
    public String volumeTitle;
    public String brief;
    public int sort;
    public List<OldBackupBookChapter> bookChapterList;
}
