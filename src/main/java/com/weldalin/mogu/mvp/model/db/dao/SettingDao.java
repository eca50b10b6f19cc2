/*
 * Declares the three-level setting store: categories belong to a book, items to a category and
 * properties to an item, and every level also carries the book id. Each level has single and bulk
 * creates, bulk updates, deletes by id or id list, lookups, sorted lists, max-sort reads, id lists
 * for cascading work and paged reads. Orphan checks each look one level up.
 */
package com.weldalin.mogu.mvp.model.db.dao;

import com.weldalin.mogu.data.po.writer.SettingCategoryPo;
import com.weldalin.mogu.data.po.writer.SettingItemPo;
import com.weldalin.mogu.data.po.writer.SettingPropertyPo;
import com.weldalin.mogu.data.vo.SettingSortVo;

import java.util.Collection;
import java.util.List;

/**
 * 设定: categories of a book, items in a category, properties of an item.
 */
public interface SettingDao {

    void create(SettingCategoryPo category);

    void create(SettingItemPo item);

    void create(SettingPropertyPo property);

    void createCategories(List<SettingCategoryPo> categories);

    void createItems(List<SettingItemPo> items);

    void createProperties(List<SettingPropertyPo> properties);

    void updateCategories(List<SettingCategoryPo> categories);

    void updateItems(List<SettingItemPo> items);

    void updateProperties(List<SettingPropertyPo> properties);

    void updateNameByCategoryId(long categoryId, String name);

    void deleteCategoryById(long categoryId);

    void deleteCategoryByIdList(List<Long> ids);

    void deleteItemById(long itemId);

    void deleteItemByIdList(List<Long> ids);

    void deletePropertyById(long propertyId);

    void deletePropertyByIdList(List<Long> ids);

    SettingCategoryPo getCategoryByCategoryId(long categoryId);

    SettingItemPo getItemByItemId(long itemId);

    List<SettingCategoryPo> listCategoryByBookId(long bookId);

    List<SettingItemPo> listItemByBookId(long bookId);

    List<SettingPropertyPo> listPropertyByBookId(long bookId);

    List<SettingPropertyPo> listSettingPropertyByItemId(long itemId);

    List<SettingSortVo> listCategorySortByBookId(long bookId);

    List<SettingSortVo> listPropertySortByItemId(long itemId);

    /**
     * Highest sort among the book's categories; the next two methods do the same for the items of
     * one category and the properties of one item.
     */
    int getCategoryMaxSortByBookId(long bookId);

    int getItemMaxSortByCategoryId(long categoryId);

    int getPropertyMaxSortByItemId(long itemId);

    /**
     * Item ids in sort order. listPropertyIdByCategoryId reaches one level further, to the
     * properties of those items.
     */
    List<Long> listItemIdByCategoryId(long categoryId);

    /** Properties of the category's items. */
    List<Long> listPropertyIdByCategoryId(long categoryId);

    List<Long> listPropertyIdByItemId(long itemId);

    /**
     * These three id lists select by bookId on their own tables, so read them before the matching
     * DependBookDelete calls remove the rows.
     */
    List<Long> listCategoryIdDependBookDelete(long bookId);

    List<Long> listItemIdDependBookDelete(long bookId);

    List<Long> listPropertyIdDependBookDelete(long bookId);

    void categoryDependBookDelete(long bookId);

    void itemDependBookDelete(long bookId);

    void propertyDependBookDelete(long bookId);

    List<SettingCategoryPo> queryCategoryByIdList(Collection<Long> ids);

    List<SettingItemPo> queryItemByIdList(Collection<Long> ids);

    List<SettingPropertyPo> queryPropertyByIdList(Collection<Long> ids);

    /**
     * Paged reads of one book's rows at each level, ordered by sort and then by id.
     */
    List<SettingCategoryPo> listCategoryInBookBackup(long bookId, int limit, int offset);

    List<SettingItemPo> listItemInBookBackup(long bookId, int limit, int offset);

    List<SettingPropertyPo> listPropertyInBookBackup(long bookId, int limit, int offset);

    /** Categories whose book no longer exists. */
    List<SettingCategoryPo> findCategoryProblemData();

    /** Items whose category no longer exists. */
    List<SettingItemPo> findItemProblemData();

    /** Properties whose item no longer exists. */
    List<SettingPropertyPo> findPropertyProblemData();
}
