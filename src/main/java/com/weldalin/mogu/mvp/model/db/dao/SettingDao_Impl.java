/*
 * Stores the three setting levels in setting_categories, setting_items and setting_properties and
 * maps them to their PO classes. The constructor builds one insert adapter and one update adapter
 * per table from a shared column lambda for each level. Single creates wrap the object in a
 * singleton list and reuse the bulk create. Reads funnel through small helpers: categories, items
 * and properties run a query through the matching static converter, ids runs a one-argument id
 * query, first picks the head of a list, and sorts builds the sort-list query for any table and
 * owner column.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;

import com.weldalin.mogu.data.po.writer.SettingCategoryPo;
import com.weldalin.mogu.data.po.writer.SettingItemPo;
import com.weldalin.mogu.data.po.writer.SettingPropertyPo;
import com.weldalin.mogu.data.vo.SettingSortVo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingDao_Impl implements SettingDao {
  private final RoomDatabase __db;

  // One insertion adapter per setting table, built in the constructor and reused for every insert
  // into that table.
  private final EntityInsertionAdapter<SettingCategoryPo> __insertionAdapterOfSettingCategoryPo;
  private final EntityInsertionAdapter<SettingItemPo> __insertionAdapterOfSettingItemPo;
  private final EntityInsertionAdapter<SettingPropertyPo> __insertionAdapterOfSettingPropertyPo;

  private final EntityDeletionOrUpdateAdapter<SettingCategoryPo> __updateAdapterOfSettingCategoryPo;
  private final EntityDeletionOrUpdateAdapter<SettingItemPo> __updateAdapterOfSettingItemPo;
  private final EntityDeletionOrUpdateAdapter<SettingPropertyPo> __updateAdapterOfSettingPropertyPo;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each lambda feeds both its level's INSERT and its UPDATE SET clause, so its order must
    // follow both column lists. Item and property differ in the fifth value, intro versus content,
    // and in their parent id column.
    final DaoSupport.Values<SettingCategoryPo> category = v -> new Object[]{v.id, v.bookId, v.name, v.sort};
    final DaoSupport.Values<SettingItemPo> item = v -> new Object[]{v.id, v.bookId, v.categoryId, v.name, v.intro, v.sort};
    final DaoSupport.Values<SettingPropertyPo> property = v -> new Object[]{v.id, v.bookId, v.itemId, v.name, v.content, v.sort};
    this.__insertionAdapterOfSettingCategoryPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `setting_categories` (`id`,`bookId`,`name`,`sort`) VALUES (?,?,?,?)", category);
    this.__insertionAdapterOfSettingItemPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `setting_items` (`id`,`bookId`,`categoryId`,`name`,`intro`,`sort`) VALUES (?,?,?,?,?,?)", item);
    this.__insertionAdapterOfSettingPropertyPo = DaoSupport.inserter(__db, "INSERT OR ABORT INTO `setting_properties` (`id`,`bookId`,`itemId`,`name`,`content`,`sort`) VALUES (?,?,?,?,?,?)", property);
    this.__updateAdapterOfSettingCategoryPo = DaoSupport.updater(__db, "UPDATE OR ABORT `setting_categories` SET `id` = ?,`bookId` = ?,`name` = ?,`sort` = ? WHERE `id` = ?", category);
    this.__updateAdapterOfSettingItemPo = DaoSupport.updater(__db, "UPDATE OR ABORT `setting_items` SET `id` = ?,`bookId` = ?,`categoryId` = ?,`name` = ?,`intro` = ?,`sort` = ? WHERE `id` = ?", item);
    this.__updateAdapterOfSettingPropertyPo = DaoSupport.updater(__db, "UPDATE OR ABORT `setting_properties` SET `id` = ?,`bookId` = ?,`itemId` = ?,`name` = ?,`content` = ?,`sort` = ? WHERE `id` = ?", property);
  }

  // Each converter sets id only when the projection has that column and passes the other column
  // indexes, possibly -1, to the DaoSupport getters.
  static SettingCategoryPo __entityCursorConverter_SettingCategoryPo(Cursor c) {
    final SettingCategoryPo _entity = new SettingCategoryPo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.bookId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "bookId"));
    _entity.name = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "name"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  static SettingItemPo __entityCursorConverter_SettingItemPo(Cursor c) {
    final SettingItemPo _entity = new SettingItemPo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.bookId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "bookId"));
    _entity.categoryId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "categoryId"));
    _entity.name = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "name"));
    _entity.intro = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "intro"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  static SettingPropertyPo __entityCursorConverter_SettingPropertyPo(Cursor c) {
    final SettingPropertyPo _entity = new SettingPropertyPo();
    final int _id = CursorUtil.getColumnIndex(c, "id");
    if (_id != -1) _entity.id = c.getLong(_id);
    _entity.bookId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "bookId"));
    _entity.itemId = DaoSupport.getLong(c, CursorUtil.getColumnIndex(c, "itemId"));
    _entity.name = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "name"));
    _entity.content = DaoSupport.getString(c, CursorUtil.getColumnIndex(c, "content"));
    _entity.sort = DaoSupport.getInt(c, CursorUtil.getColumnIndex(c, "sort"));
    return _entity;
  }

  // Each helper pairs a query with its level's converter, so every whole-row read of that table
  // maps rows the same way.
  private List<SettingCategoryPo> categories(String sql, Object... args) {
    return DaoSupport.list(__db, sql, SettingDao_Impl::__entityCursorConverter_SettingCategoryPo, args);
  }

  private List<SettingItemPo> items(String sql, Object... args) {
    return DaoSupport.list(__db, sql, SettingDao_Impl::__entityCursorConverter_SettingItemPo, args);
  }

  private List<SettingPropertyPo> properties(String sql, Object... args) {
    return DaoSupport.list(__db, sql, SettingDao_Impl::__entityCursorConverter_SettingPropertyPo, args);
  }

  // Every id-list query in this class passes through here with exactly one id argument.
  private List<Long> ids(String sql, long id) {
    return DaoSupport.list(__db, sql, DaoSupport.LONG, id);
  }

  // An empty list gives null, so getCategoryByCategoryId and getItemByItemId return null for an
  // unknown id and the first matching row otherwise.
  private static <T> T first(List<T> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public void create(SettingCategoryPo category) {
    // The object is wrapped in a singleton list so single and bulk creates share one insert path;
    // the item and property overloads do the same.
    createCategories(Collections.singletonList(category));
  }

  @Override
  public void create(SettingItemPo item) {
    createItems(Collections.singletonList(item));
  }

  @Override
  public void create(SettingPropertyPo property) {
    createProperties(Collections.singletonList(property));
  }

  @Override
  public void createCategories(List<SettingCategoryPo> categories) {
    DaoSupport.insert(__db, __insertionAdapterOfSettingCategoryPo, categories);
  }

  @Override
  public void createItems(List<SettingItemPo> items) {
    DaoSupport.insert(__db, __insertionAdapterOfSettingItemPo, items);
  }

  @Override
  public void createProperties(List<SettingPropertyPo> properties) {
    DaoSupport.insert(__db, __insertionAdapterOfSettingPropertyPo, properties);
  }

  @Override
  public void updateCategories(List<SettingCategoryPo> categories) {
    DaoSupport.update(__db, __updateAdapterOfSettingCategoryPo, categories);
  }

  @Override
  public void updateItems(List<SettingItemPo> items) {
    DaoSupport.update(__db, __updateAdapterOfSettingItemPo, items);
  }

  @Override
  public void updateProperties(List<SettingPropertyPo> properties) {
    DaoSupport.update(__db, __updateAdapterOfSettingPropertyPo, properties);
  }

  @Override
  public void updateNameByCategoryId(long categoryId, String name) {
    DaoSupport.exec(__db, "UPDATE setting_categories SET name = ? WHERE id = ?", name, categoryId);
  }

  @Override
  public void deleteCategoryById(long categoryId) {
    DaoSupport.exec(__db, "DELETE FROM setting_categories WHERE id = ?", categoryId);
  }

  @Override
  public void deleteCategoryByIdList(List<Long> ids) {
    DaoSupport.exec(__db, "DELETE FROM setting_categories WHERE id IN (:ids)", ids);
  }

  @Override
  public void deleteItemById(long itemId) {
    DaoSupport.exec(__db, "DELETE FROM setting_items WHERE id = ?", itemId);
  }

  @Override
  public void deleteItemByIdList(List<Long> ids) {
    DaoSupport.exec(__db, "DELETE FROM setting_items WHERE id IN (:ids)", ids);
  }

  @Override
  public void deletePropertyById(long propertyId) {
    DaoSupport.exec(__db, "DELETE FROM setting_properties WHERE id = ?", propertyId);
  }

  @Override
  public void deletePropertyByIdList(List<Long> ids) {
    DaoSupport.exec(__db, "DELETE FROM setting_properties WHERE id IN (:ids)", ids);
  }

  @Override
  public SettingCategoryPo getCategoryByCategoryId(long categoryId) {
    return first(categories("SELECT * FROM setting_categories WHERE id = ?", categoryId));
  }

  @Override
  public SettingItemPo getItemByItemId(long itemId) {
    return first(items("SELECT * FROM setting_items WHERE id = ?", itemId));
  }

  @Override
  public List<SettingCategoryPo> listCategoryByBookId(long bookId) {
    return categories("SELECT * FROM setting_categories WHERE bookId = ? ORDER BY sort ASC", bookId);
  }

  @Override
  public List<SettingItemPo> listItemByBookId(long bookId) {
    return items("SELECT * FROM setting_items WHERE bookId = ? ORDER BY sort ASC", bookId);
  }

  @Override
  public List<SettingPropertyPo> listPropertyByBookId(long bookId) {
    return properties("SELECT * FROM setting_properties WHERE bookId = ? ORDER BY sort ASC", bookId);
  }

  @Override
  public List<SettingPropertyPo> listSettingPropertyByItemId(long itemId) {
    return properties("SELECT * FROM setting_properties WHERE itemId = ? ORDER BY sort ASC", itemId);
  }

  // Table and owner are pasted into the SQL text, and only the id is passed as an argument; both
  // callers pass fixed names. For example, sorts("setting_categories", "bookId", 7) runs SELECT
  // id, IFNULL(name, ''), IFNULL(sort, 0) FROM setting_categories WHERE bookId = ? ORDER BY sort
  // ASC with 7 as the argument. IFNULL gives the view objects '' and 0 for missing values.
  private List<SettingSortVo> sorts(String table, String owner, long id) {
    return DaoSupport.list(__db, "SELECT id, IFNULL(name, ''), IFNULL(sort, 0) FROM " + table + " WHERE " + owner + " = ? ORDER BY sort ASC",
        c -> new SettingSortVo(c.getLong(0), c.getString(1), c.getInt(2)), id);
  }

  @Override
  public List<SettingSortVo> listCategorySortByBookId(long bookId) {
    return sorts("setting_categories", "bookId", bookId);
  }

  @Override
  public List<SettingSortVo> listPropertySortByItemId(long itemId) {
    return sorts("setting_properties", "itemId", itemId);
  }

  @Override
  public int getCategoryMaxSortByBookId(long bookId) {
    // MAX always returns one row, which is NULL when the book has no categories; how that NULL
    // becomes a number is left to DaoSupport.number, and the result is cast to int. No trash
    // filter applies, unlike the outline version.
    return (int) DaoSupport.number(__db, "SELECT MAX(sort) FROM setting_categories WHERE bookId = ?", bookId);
  }

  @Override
  public int getItemMaxSortByCategoryId(long categoryId) {
    // The maximum is taken within one category, not the whole book, so sorts of items in the
    // book's other categories do not count.
    return (int) DaoSupport.number(__db, "SELECT MAX(sort) FROM setting_items WHERE categoryId = ?", categoryId);
  }

  @Override
  public int getPropertyMaxSortByItemId(long itemId) {
    return (int) DaoSupport.number(__db, "SELECT MAX(sort) FROM setting_properties WHERE itemId = ?", itemId);
  }

  @Override
  public List<Long> listItemIdByCategoryId(long categoryId) {
    // Ordered by sort, unlike the other id lists here, which come back in no stated order.
    return ids("SELECT id FROM setting_items WHERE categoryId = ? ORDER BY sort ASC", categoryId);
  }

  @Override
  public List<Long> listPropertyIdByCategoryId(long categoryId) {
    // Two levels in one query: the subquery collects the category's item ids, then the properties
    // of those items are selected. Category 2 with items 5 and 6 yields every property whose
    // itemId is 5 or 6.
    return ids("SELECT id FROM setting_properties WHERE itemId IN (SELECT id FROM setting_items WHERE categoryId = ?)", categoryId);
  }

  @Override
  public List<Long> listPropertyIdByItemId(long itemId) {
    return ids("SELECT id FROM setting_properties WHERE itemId = ?", itemId);
  }

  @Override
  public List<Long> listCategoryIdDependBookDelete(long bookId) {
    // Read these ids before the matching DependBookDelete call, which deletes exactly the rows
    // this query returns.
    return ids("SELECT id FROM setting_categories WHERE bookId = ?", bookId);
  }

  @Override
  public List<Long> listItemIdDependBookDelete(long bookId) {
    return ids("SELECT id FROM setting_items WHERE bookId = ?", bookId);
  }

  @Override
  public List<Long> listPropertyIdDependBookDelete(long bookId) {
    return ids("SELECT id FROM setting_properties WHERE bookId = ?", bookId);
  }

  @Override
  public void categoryDependBookDelete(long bookId) {
    // Deletes on this table's bookId alone; items and properties are reached by their own calls
    // below, each filtering on its own bookId column.
    DaoSupport.exec(__db, "DELETE FROM setting_categories WHERE bookId = ?", bookId);
  }

  @Override
  public void itemDependBookDelete(long bookId) {
    DaoSupport.exec(__db, "DELETE FROM setting_items WHERE bookId = ?", bookId);
  }

  @Override
  public void propertyDependBookDelete(long bookId) {
    DaoSupport.exec(__db, "DELETE FROM setting_properties WHERE bookId = ?", bookId);
  }

  @Override
  public List<SettingCategoryPo> queryCategoryByIdList(Collection<Long> ids) {
    return categories("SELECT * FROM setting_categories WHERE id IN (:ids)", ids);
  }

  @Override
  public List<SettingItemPo> queryItemByIdList(Collection<Long> ids) {
    return items("SELECT * FROM setting_items WHERE id IN (:ids)", ids);
  }

  @Override
  public List<SettingPropertyPo> queryPropertyByIdList(Collection<Long> ids) {
    return properties("SELECT * FROM setting_properties WHERE id IN (:ids)", ids);
  }

  @Override
  public List<SettingCategoryPo> listCategoryInBookBackup(long bookId, int limit, int offset) {
    // Ordering by sort and then id keeps the order fixed when sorts tie, so paging by offset
    // neither repeats nor skips rows; the item and property versions follow the same rule.
    return categories("SELECT * FROM setting_categories WHERE bookId = ? ORDER BY sort ASC, id ASC LIMIT ? OFFSET ?", bookId, limit, offset);
  }

  @Override
  public List<SettingItemPo> listItemInBookBackup(long bookId, int limit, int offset) {
    return items("SELECT * FROM setting_items WHERE bookId = ? ORDER BY sort ASC, id ASC LIMIT ? OFFSET ?", bookId, limit, offset);
  }

  @Override
  public List<SettingPropertyPo> listPropertyInBookBackup(long bookId, int limit, int offset) {
    return properties("SELECT * FROM setting_properties WHERE bookId = ? ORDER BY sort ASC, id ASC LIMIT ? OFFSET ?", bookId, limit, offset);
  }

  @Override
  public List<SettingCategoryPo> findCategoryProblemData() {
    // Orphan checks look only one level up: categories against books, items against categories and
    // properties against items.
    return categories("SELECT * FROM setting_categories WHERE NOT EXISTS (SELECT 1 FROM books WHERE books.id = setting_categories.bookId)");
  }

  @Override
  public List<SettingItemPo> findItemProblemData() {
    // An item counts as an orphan when its categoryId matches no category, whatever its bookId;
    // the book itself is not checked.
    return items("SELECT * FROM setting_items WHERE NOT EXISTS (SELECT 1 FROM setting_categories WHERE setting_categories.id = setting_items.categoryId)");
  }

  @Override
  public List<SettingPropertyPo> findPropertyProblemData() {
    // Only the parent item is checked. If category 3 is gone, its item 8 is reported by
    // findItemProblemData, but item 8's properties appear here only after item 8 itself is
    // deleted.
    return properties("SELECT * FROM setting_properties WHERE NOT EXISTS (SELECT 1 FROM setting_items WHERE setting_items.id = setting_properties.itemId)");
  }
}
