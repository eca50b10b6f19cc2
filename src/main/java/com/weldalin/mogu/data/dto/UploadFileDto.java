/*
 * Describes a file upload: the local path, the resulting URL, and the endpoint and headers to send
 * it with.
 */
package com.weldalin.mogu.data.dto;

import java.util.Map;

public class UploadFileDto {
    /**
     * 上传的图片/文件地址
     */
    public String file;
    /**
     * 上传的图片/文件网址
     */
    public String url;
    /**
     * 上传接口地址
     */
    public String uploadUrl;
    /**
     * 上传接口请求头
     */
    public Map<String, String> uploadHeaders;
}
