/*
 * Room-backed implementation of the shelf's group DAO: it turns GroupPo objects into rows of the
 * groups table and back, handing every statement to DaoSupport along with the shared database.
 * Writes go through an insertion adapter and an update adapter, both built in the constructor from
 * one column-order lambda. Reads map each cursor row through the static converter by column name,
 * except the shelf join, which reads columns by position into GroupBook rows.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.GroupPo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupDao_Impl implements GroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GroupPo> __insertionAdapterOfGroupPo;

  private final EntityDeletionOrUpdateAdapter<GroupPo> __updateAdapterOfGroupPo;

  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // One lambda supplies id, name and sort to both statements, so its order must match the INSERT
    // column list and the UPDATE SET list; adding a column means changing all three together.
    final DaoSupport.Values<GroupPo> values = v -> new Object[]{v.id, v.name, v.sort};
    this.__insertionAdapterOfGroupPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `groups` (`id`,`name`,`sort`) VALUES (?,?,?)", values);
    this.__updateAdapterOfGroupPo = DaoSupport.updater(__db, "UPDATE OR ABORT `groups` SET `id` = ?,`name` = ?,`sort` = ? WHERE `id` = ?", values);
  }

  // Builds a GroupPo from the current row by column name. id is set only when the projection has
  // an id column, while name and sort pass a possibly -1 index to the DaoSupport getters.
  static GroupPo __entityCursorConverter_GroupPo(Cursor c) {
    final GroupPo _entity = new GroupPo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.name = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "name"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  @Override
  public void create(GroupPo group) {
    DaoSupport.insert(__db, __insertionAdapterOfGroupPo, Collections.singletonList(group));
  }

  @Override
  public void creates(List<GroupPo> groups) {
    DaoSupport.insert(__db, __insertionAdapterOfGroupPo, groups);
  }

  @Override
  public void updates(List<GroupPo> groups) {
    DaoSupport.update(__db, __updateAdapterOfGroupPo, groups);
  }

  @Override
  public void updateName(long groupId, String name) {
    DaoSupport.exec(__db, "UPDATE groups SET name = ? WHERE id = ?", name, groupId);
  }

  @Override
  public void deleteById(long groupId) {
    DaoSupport.exec(__db, "DELETE FROM groups WHERE id = ?", groupId);
  }

  @Override
  public void deleteByIdList(List<Long> ids) {
    DaoSupport.exec(__db, "DELETE FROM groups WHERE id IN (:ids)", ids);
  }

  @Override
  public GroupPo getById(long groupId) {
    return DaoSupport.one(__db, "SELECT * FROM groups WHERE id = ?", GroupDao_Impl::__entityCursorConverter_GroupPo, groupId);
  }

  @Override
  public List<GroupPo> queryByIdList(Collection<Long> ids) {
    return DaoSupport.list(__db, "SELECT * FROM groups WHERE id IN (:ids)", GroupDao_Impl::__entityCursorConverter_GroupPo, ids);
  }

  @Override
  public List<GroupPo> queryAll() {
    return DaoSupport.list(__db, "SELECT * FROM groups ORDER BY sort ASC", GroupDao_Impl::__entityCursorConverter_GroupPo);
  }

  @Override
  public boolean exist(String name) {
    // True when at least one group has exactly this name; any count above zero means the name is
    // taken.
    return DaoSupport.number(__db, "SELECT COUNT(*) FROM groups WHERE name = ?", name) > 0;
  }

  @Override
  public List<GroupPo.GroupBook> queryGroupBooks() {
    // The trash filter sits in the ON clause, not in WHERE, so a group whose books are all trashed
    // still yields one row with null book columns instead of vanishing. Ordering by groups.id
    // after groups.sort keeps each group's rows together: with two groups both at sort 0, ids 3
    // and 5, all of group 3's books come first, then group 5's.
    final String _sql = "SELECT groups.id AS id, books.id AS bookId, groups.name AS name, books.cover AS cover, groups.sort AS sort FROM groups"
        + " LEFT JOIN books ON books.groupId = groups.id AND books.trashedAt == 0 ORDER BY groups.sort ASC, groups.id ASC, books.sort ASC";
    return DaoSupport.list(__db, _sql, c -> {
      final GroupPo.GroupBook _item = new GroupPo.GroupBook();
      _item.id = c.getLong(0);
      _item.bookId = c.getLong(1);
      _item.name = c.getString(2);
      _item.cover = c.getString(3);
      // Positions 0 to 4 follow the SELECT list. sort is checked for NULL so that a missing value
      // stays null in the field.
      _item.sort = c.isNull(4) ? null : c.getInt(4);
      return _item;
    });
  }
}
