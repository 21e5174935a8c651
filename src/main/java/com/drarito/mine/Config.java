package com.drarito.mine;

/**
 * 本地配置常量类
 */
public class Config {
    //弹幕设置的tag
    public static final String DANMU_SET_tag = "danmu_settting";
    //wifi状态设置的tag
    public static final String WIFI_SET_tag = "wifi_settting";

}
