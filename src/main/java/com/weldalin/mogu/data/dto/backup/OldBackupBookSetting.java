/*
 * One old backup setting, made of a title, content and a list of detail entries.
 */
package com.weldalin.mogu.data.dto.backup;

import java.util.List;

public class OldBackupBookSetting {
    public String title;
    public String content;
    public List<OldBackupBookSettingValue> details;
}
