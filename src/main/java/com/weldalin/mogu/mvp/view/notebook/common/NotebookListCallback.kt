/*
 * Declares the click event raised when a notebook folder is chosen.
 */
package com.weldalin.mogu.mvp.view.notebook.common

import com.weldalin.mogu.data.vo.NotebookFolderVo

interface NotebookListCallback {

    fun onClickFolder(vo: NotebookFolderVo)
}
