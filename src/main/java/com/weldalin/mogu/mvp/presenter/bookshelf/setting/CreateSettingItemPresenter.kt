/*
 * Loads and edits one setting item and its properties through SettingManager. Each operation runs
 * its database work in a FastTask with runIO and passes the outcome to the view through success or
 * fail, and it calls the view only while isActive holds. An id of -1 on an item or property value
 * object means it is not stored yet. Saving such an object creates a row and writes the new id
 * back into the same object, while any other id is modified in place. Writes and deletes post
 * Events.postSettingContentsRefresh. keepItemCreated gives the item a real id before work that
 * depends on one.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.setting

import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.data.event.Events
import com.weldalin.mogu.data.vo.SettingItemVo
import com.weldalin.mogu.data.vo.SettingPropertyVo
import com.weldalin.mogu.data.vo.Vo
import com.weldalin.mogu.mvp.model.db.manage.reality.SettingManager

class CreateSettingItemPresenter : CreateSettingItemContract.Presenter() {
    override fun getSettingItem(itemId: Long) {
        object : FastTask<List<Vo>>() {
            override fun task(): List<Vo> {
                // The item value object is added first in both branches, so index 0 of the result
                // is always the item and any properties follow it in the order
                // getSettingProperties returns them.
                val list = arrayListOf<Vo>()
                // an id of -1 marks an item that is not stored yet
                if (itemId == -1L) {
                    // A new item starts with an empty name and intro and gets no properties.
                    list.add(SettingItemVo(itemId, "", ""))
                } else {
                    val po = SettingManager.getSettingItem(itemId)
                    val name = po.name
                    val intro = po.intro
                    list.add(SettingItemVo(itemId, name, intro))
                    // Each stored property becomes a SettingPropertyVo that keeps its database id,
                    // so saveProperty and deleteProperty can later modify or delete that row.
                    SettingManager.getSettingProperties(itemId).forEach {
                        val content = it.content
                        list.add(SettingPropertyVo(it.id, it.name, content))
                    }
                }
                return list
            }
        }.runIO(object : FastTask.Result<List<Vo>>() {
            override fun success(vos: List<Vo>) {
                if (isActive) mView.showSettingItem(vos)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }

    override fun saveItem(categoryId: Long, item: SettingItemVo, name: String?, intro: String?) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // For a new item a null name falls back to the default name and a null intro to
                // "". For example, saveItem(5, itemWithIdMinus1, null, "x") creates the item under
                // category 5 with the default name and intro "x", then stores the returned id in
                // item.id.
                if (item.id == -1L) {
                    val n = name ?: "未命名设定"
                    val i = intro ?: ""
                    item.id = SettingManager.createItem(categoryId, n, i)
                    item.name = n
                } else {
                    // For an existing item, name and intro are passed on as given, including null.
                    SettingManager.modifyItem(item.id, name, intro)
                }
                // The value object is updated only for arguments that are not null, so a null
                // argument leaves the old field value in place before it goes to callbackSaveItem.
                if (name != null) item.name = name
                if (intro != null) item.intro = intro
                // The refresh event is posted from inside the task, after the write has finished.
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(data: Ignore) {
                if (isActive) {
                    mView.callbackSaveItem(item)
                }
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }

    override fun keepItemCreated(categoryId: Long, item: SettingItemVo, cb: () -> Unit) {
        // If the item is still unsaved, it is created with the default name and an empty intro
        // before cb runs. If it already has an id, cb runs at once on the calling thread without
        // any database work.
        if (item.id == -1L) {
            object : FastTask<Ignore>() {
                override fun task(): Ignore {
                    item.id = SettingManager.createItem(categoryId, "未命名设定", "")
                    item.name = "未命名设定"
                    return Ignore.instance
                }
            }.runIO(object : FastTask.Result<Ignore>() {
                override fun success(data: Ignore) {
                    // If the presenter is no longer active, cb is skipped. On failure only
                    // mView.fail runs and cb is never called.
                    if (isActive) cb()
                }
                override fun fail(error: Throwable, info: String) {
                    if (isActive) mView.fail(error, info)
                }
            }, mView)
        } else {
            cb()
        }
    }

    override fun saveProperty(categoryId: Long, itemId: Long, property: SettingPropertyVo, name: String?, content: String?) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // A new property is created under both categoryId and itemId, and this path needs
                // name and content to be non-null. An existing property is modified with whichever
                // values are given.
                if (property.id == -1L) {
                    property.id = SettingManager.createProperty(categoryId, itemId, name!!, content!!)
                } else {
                    SettingManager.modifyProperty(property.id, name, content)
                }
                // As with items, only the non-null arguments are copied into the property object
                // that is returned through callbackSaveProperty.
                if (name != null) property.name = name
                if (content != null) property.content = content
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(data: Ignore) {
                if (isActive) {
                    mView.callbackSaveProperty(property)
                }
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }

    override fun deleteItem(item: SettingItemVo) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                // The row is deleted by item.id as it stands, with no check for the unsaved id -1.
                SettingManager.deleteItem(item.id)
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(data: Ignore) {
                if (isActive) mView.callbackDeleteItem()
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }

    override fun deleteProperty(property: SettingPropertyVo) {
        object : FastTask<Ignore>() {
            override fun task(): Ignore {
                SettingManager.deleteProperty(property.id)
                Events.postSettingContentsRefresh()
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun success(data: Ignore) {
                // The deleted property object is passed back to the view.
                if (isActive) mView.callbackDeleteProperty(property)
            }
            override fun fail(error: Throwable, info: String) {
                if (isActive) mView.fail(error, info)
            }
        }, mView)
    }
}
