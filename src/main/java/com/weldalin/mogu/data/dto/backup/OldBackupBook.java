/*
 * Public-field data holder for one book in the old backup format, carrying its setting groups as a
 * nested list.
 */
package com.weldalin.mogu.data.dto.backup;

import java.util.List;

public class OldBackupBook {
    public String name;
    public String brief;
    public String imageUrl;
    public List<OldBackupBookSettingGroup> bookSetting;
}
