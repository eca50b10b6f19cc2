package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.VolumePo;
import com.weldalin.mogu.data.vo.VolumeManageVo;

import java.util.Collection;
import java.util.List;

/**
 * 分卷. "In contents" means not in the trash (trashedAt 0).
 */
public interface VolumeDao {

    void create(VolumePo volume);

    void creates(List<VolumePo> volumes);

    void updates(List<VolumePo> volumes);

    void deleteById(long volumeId);

    void deleteByIdList(List<Long> ids);

    VolumePo getById(long volumeId);

    long getBookId(long volumeId);

    List<VolumePo> queryByIdList(Collection<Long> ids);

    List<VolumePo> queryInContents(long bookId);

    List<VolumePo> queryInContentsDesc(long bookId);

    VolumePo queryInContentsEnd(long bookId);

    /** Volumes in contents and in the trash, with their chapter count and word total. */
    List<VolumeManageVo> getInManage(long bookId);

    /** Only id and name are read. */
    List<VolumePo> getVolumeNameById(Collection<Long> ids);

    int getMaxSortByBookId(long bookId);

    void updateTrashById(long volumeId, long trashedAt);

    /** In contents. */
    boolean exist(long volumeId);

    boolean existById(long volumeId);

    /** In the trash. */
    boolean existTrash(long volumeId);

    List<Long> listIdDependBookDelete(long bookId);

    void dependBookDelete(long bookId);

    List<VolumePo> listInBookBackup(long bookId, int limit, int offset);

    /** Volumes whose book no longer exists. */
    List<VolumePo> findProblemData();
}
