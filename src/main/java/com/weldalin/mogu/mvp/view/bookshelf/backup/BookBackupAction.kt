/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.weldalin.mogu.mvp.view.bookshelf.backup

interface BookBackupAction
