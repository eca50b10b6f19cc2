/*
 * Implements the sync library's checkout, download and upload by passing the string request to
 * Api.write() and returning its string reply. Any exception from the API reaches the caller.
 */
package com.weldalin.mogu.mvp.model.biz.writer

import com.weldalin.docsync.base.IDocumentOperate
import com.weldalin.mogu.mvp.model.api.Api

class SyncOperate : IDocumentOperate<String> {

    @Throws(Exception::class)
    override fun checkout(param: String): String {
        return Api.write().checkout(param)
    }

    @Throws(Exception::class)
    override fun download(param: String): String {
        return Api.write().download(param)
    }

    @Throws(Exception::class)
    override fun upload(param: String): String {
        return Api.write().upload(param)
    }

}
