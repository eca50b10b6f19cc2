/*
 * Title and content pair, held as one detail entry of an old backup setting.
 */
package com.weldalin.mogu.data.dto.backup;

public class OldBackupBookSettingValue {
    public String title;
    public String content;
}
