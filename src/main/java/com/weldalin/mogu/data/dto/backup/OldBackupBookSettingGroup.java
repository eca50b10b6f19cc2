/*
 * Groups old backup settings under a title, with type, status and creation time values kept
 * alongside.
 */
package com.weldalin.mogu.data.dto.backup;

import java.util.List;

public class OldBackupBookSettingGroup {
    public int type;
    public String title;
    public int status;
    public long createTime;
    public List<OldBackupBookSetting> settingContentList;
}
