/*
 * Launch-ad view data copied from an AdColumnDto, plus the local file path of its image.
 */
package com.weldalin.mogu.data.pov;

import com.weldalin.mogu.data.dto.AdColumnDto;

/**
 * 启动广告视图数据对象
 */
public class SplashPov {
    public String id;
    public String route; // 路由
    public String image; // 图片
    public Long start;   // 开始时间
    public Long stop;    // 结束时间
    public Integer countdown; // 倒计时(秒)

    public String path; // 本地文件路径

    public SplashPov(AdColumnDto ac, String path) {
        this.id = ac.id;
        this.route = ac.route;
        this.image = ac.image;
        this.start = ac.start;
        this.stop = ac.stop;
        // The ad's duration value becomes the countdown, counted in seconds.
        this.countdown = ac.duration;
        this.path = path;
    }
}
