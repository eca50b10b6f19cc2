/*
 * Declares checkout, upload and download, each taking and returning a T document.
 */
package com.weldalin.docsync.base;

public interface IDocumentOperate<T> {
    T checkout(T doc) throws Exception;

    T upload(T doc) throws Exception;

    T download(T doc) throws Exception;
}
