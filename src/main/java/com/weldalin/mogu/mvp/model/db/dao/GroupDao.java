package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.GroupPo;

import java.util.Collection;
import java.util.List;

/**
 * Book groups on the shelf.
 */
public interface GroupDao {

    void create(GroupPo group);

    void creates(List<GroupPo> groups);

    void updates(List<GroupPo> groups);

    void updateName(long groupId, String name);

    void deleteById(long groupId);

    void deleteByIdList(List<Long> ids);

    GroupPo getById(long groupId);

    List<GroupPo> queryByIdList(Collection<Long> ids);

    /** All groups in shelf order. */
    List<GroupPo> queryAll();

    boolean exist(String name);

    /**
     * Each group joined with its books that are not in the trash, in shelf order: one row per
     * book, or one row with a null cover for an empty group.
     */
    List<GroupPo.GroupBook> queryGroupBooks();
}
