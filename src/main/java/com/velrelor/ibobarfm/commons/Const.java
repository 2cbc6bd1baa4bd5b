package com.velrelor.ibobarfm.commons;

public class Const {

    // 测试与生产环境
    public static final boolean DEBUG = false;

    //全局参数中的语言
    public static final String LANGUAGE = "cht";

    //是否应用新的购买逻辑
    public static boolean IsNewService;

    //是否应用新的cdn结构
    public static boolean IsCN_CDN;

    /**
     * FM 相关常量
     */
    // 专辑详情 和 listview 的间隔
    public static final int CHANGE_VIEWPAPER = 150;

    // 消息中心 中的消息类型
    public static final int NOTICE_SYSTEM = 1;
    public static final int NOTICE_OFFICIAL = 2;

    /***
     *  下载DES 生成的秘钥
     */
    public static final  String DOWN_DES_KEY="YOUR_DES_KEY";
}
