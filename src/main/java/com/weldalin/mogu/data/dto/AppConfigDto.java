/*
 * Server-supplied app configuration with built-in defaults in its field initializers, covering
 * cloud-sync intervals and batch sizes, branding images, the download link, the gugu intro text
 * and the templates used when sharing chapters.
 */
package com.weldalin.mogu.data.dto;

public class AppConfigDto {
    // 云端同步相关
    public int syncTransferSize = 40;   // 传输累计字数
    public int syncCheckoutNormal = 30; // 默认同步间隔
    public int syncCheckoutWeaken = 60; // 重试同步间隔
    public int syncUploadNormal = 1; // 默认上传同步数量
    public int syncUploadWeaken = 30; // 重试上传同步数量
    public String syncErrorCodeInfo = "";  // 同步异常码说明
    // APP端
    public String logo = "http://static.writer.example/app/logo.png";
    public String appDownloadUrl = "https://www.writer.example/";    // APP下载地址
    public String bookCover = "http://static.writer.example/app/book_cover.png";
    public String guguIntro = "咕咕号是墨咕唯一的身份标识，可用来登录墨咕账号。咕咕号在后续可登录更多第三方站点与App，咕咕号会伴随大家的创作生涯，成为新生代用户创作世界的专属通行证。\n\n注意：同一个账户有且只能有一个咕咕号，咕咕号一旦确定将不随绑定手机号变化而变化，请大家务必牢记自己的咕咕号。";
    public boolean shareChapter = true;  // 是否允许转发章节
    public String editBackgroundColor = "";  // 编辑器背景颜色
    public String shareQrUrl = "http://static.writer.example/app/share_qr.png";    // APP分享二维码图片地址
    /**
     * The share templates embed placeholders in braces, such as {title}, {content} and {link},
     * directly in their text.
     */
    public String shareChapterTitle = "分享章节 {title}";
    public String shareChapterContent = "{content}";
    public String shareChapterToSystem = "{link} 我在墨咕创作了这些文字，偷偷给你看！";
}
