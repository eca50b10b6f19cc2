/*
 * Defines integer response codes as constants in a companion object: success, failure, token,
 * signature, device, account, version and word-limit cases.
 */
package com.weldalin.mogu.data.type

/**
 * SOURCE retention drops the annotation after compilation, so it leaves nothing in the compiled
 * classes, while the const values are inlined wherever they are used.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ResponseCode {
    companion object {
        /**
         * 成功
         */
        const val SUCCESS = 200

        /**
         * 失败
         */
        const val FAIL = 500

        /**
         * Token过期
         */
        const val TOKEN_EXPIRE = 402

        /**
         * Token无效
         */
        const val TOKEN_INVALID = 403

        /**
         * 需要认证
         */
        const val TOKEN_UNAUTHORIZED = 401

        /**
         * 签名错误
         */
        const val SIGN_ERROR = 405

        /**
         * 设备校验失败
         */
        const val DEVICE_CHECK = 5002

        /**
         * 账号注销
         */
        const val ACCOUNT_UNREGISTER = 5004

        /**
         * 当前已是最新版本
         */
        const val THE_NEWEST_VERSION = 5020

        /**
         * 更正章节字数超出限制
         */
        const val WRITE_CORRECT_LIMIT = 5014
    }
}
