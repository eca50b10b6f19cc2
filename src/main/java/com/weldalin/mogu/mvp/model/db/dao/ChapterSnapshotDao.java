/*
 * Declares one read that runs a caller-built query and returns chapter snapshot rows.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.weldalin.mogu.data.po.app.ChapterSnapshotPo;

import java.util.List;

public interface ChapterSnapshotDao {
    List<ChapterSnapshotPo> listQuery(SupportSQLiteQuery query);
}
