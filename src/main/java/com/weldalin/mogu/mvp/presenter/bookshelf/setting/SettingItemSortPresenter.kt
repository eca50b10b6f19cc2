/*
 * Loads a book's setting entries for a sort screen and writes back the order the user arranged.
 * Each method runs a SettingManager call in a FastTask on the IO side. Its Result forwards the
 * outcome to mView only while the presenter is active. Saving flattens the grouped list into
 * parallel lists of changed entries, stores them in one call and posts a settings refresh event.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.SettingContents
import com.weldalin.mogu.data.vo.SettingContentsCategoryVo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager

class SettingItemSortPresenter : SettingItemSortContract.Presenter() {

    override fun getSettingSort(bookId: Long) {
        object : FastTask<List<SettingContents>>() {
            override fun task(): List<SettingContents> {
                return SettingManager.getSettingContents(bookId, false)
            }
        }.runIO(object : FastTask.Result<List<SettingContents>>() {
              override fun success(places: List<SettingContents>) {
                  // The isActive check drops results that arrive after the view has gone.
                  if (isActive) mView.showSettingSort(places)
              }
              override fun fail(error: Throwable, info: String) {
                  if (isActive) mView.fail(error, info)
              }
          }, mView)
    }
    
    override fun saveSettingSort(contents: List<SettingContents>) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // ids, sorts and categoryId stay aligned by index, so entry i of each list
                // describes one item.
                val ids = ArrayList<Long>()
                val sorts = ArrayList<Int>()
                val categoryId = ArrayList<Long>()

                // 每个分类内按100递增重新排序，只保存分类或排序有变化的条目
                contents.forEach { content ->
                    if (content is SettingContentsCategoryVo) {
                        // Only SettingContentsCategoryVo entries are read, so other rows are
                        // skipped, and numbering restarts for each category.
                        var sort = 0
                        content.child.forEach { item ->
                            sort += 100
                            // Example: the third child gets 300, and if it already has sort 300
                            // and belongs to this parent, it is skipped.
                            if (item.categoryId == item.parent.id && item.sort == sort) return@forEach
                            ids.add(item.id)
                            sorts.add(sort)
                            categoryId.add(item.parent.id)
                        }
                    }
                }
                SettingManager.modifyItemSort(ids, sorts, categoryId)
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
              override fun success(ignore: Ignore) {
                  if (isActive) mView.saveSettingSort()
              }
              override fun fail(error: Throwable, info: String) {
                  if (isActive) mView.fail(error, info)
              }
          }, mView)
    }
}
