/*
 * Replaces the user's avatar: the picked image is read from its Uri and compressed, then uploaded,
 * and the returned URL is saved first to the server-side profile and then to the local profile.
 * The view is called back once all of these steps succeed. All the steps run inside one FastTask,
 * so a failure in any of them skips the steps after it.
 */
package com.weldalin.mogu.mvp.presenter.zone.setup

import android.net.Uri
import com.sellarel.fdroid.bean.Ignore
import com.sellarel.fdroid.utils.FastTask
import com.weldalin.mogu.mvp.model.api.Api
import com.weldalin.mogu.mvp.model.db.manage.reality.Master
import com.weldalin.mogu.mvp.model.file.MediaFileManager
import com.weldalin.mogu.tool.util.ImageCompressor

class ProfileAvatarLookPresenter : ProfileAvatarLookContract.Presenter() {
    override fun changeAvatar(imageUri: Uri) {
        object : FastTask<Ignore>() {
            @Throws(Exception::class)
            override fun task(): Ignore {
                val file = ImageCompressor.compress(MediaFileManager
                        .getInputStream(context, imageUri))
                // 上传头像图片
                val avatarUrl = Api.app().uploadFile(1, 1, file)
                // 修改头像信息
                Api.app().editProfileBlock("avatar", avatarUrl)
                // 修改本地数据
                Master.changeProfile({
                    // Local data changes only after both server calls have returned without
                    // throwing, so the local avatar is not updated ahead of the server.
                    it.avatar = avatarUrl
                })
                return Ignore.instance
            }
        }.runIO(object : FastTask.Result<Ignore>() {
            override fun start() {
                showDialog(false)
            }

            override fun success(data: Ignore) {
                if (isActive) {
                    mView.callbackChangeAvatar()
                }
            }

            override fun fail(error: Throwable, info: String) {
                if (isActive) {
                    mView.fail(error, info);
                }
            }

            override fun stop() {
                hideDialog();
            }
        }, mView)
    }
}
