/*
 * Holds the server routes and storage paths the app uses. Most endpoints join a route to
 * APP_INDEX, image paths join to NET_IMG, and the download folder joins to DIR_SAVEFILE. These
 * joined values are computed once, in declaration order, when the class is initialized, and Java
 * rejects a simple-name use of a field declared further down. The base fields are not final, but
 * assigning them later does not change values already joined.
 */
package com.velrelor.ibobarfm.commons;

/**
 * All members are static. Five fields are not final: APP_INDEX, NET_IMG, NET_IMG_MSG, NET_MP3 and
 * DIR_SAVEFILE. Any change to them is seen only by code that reads those fields directly.
 */
public class Urls {
    //接口入口
    public static String APP_INDEX = "https://fm.audio.example/app.php";
    //正式的网络图片来源
    public static String NET_IMG = "http://files.audio.example/cmsFm";
    //消息中心图片来源
    public static String NET_IMG_MSG ="http://fm.audio.example/Public/upload/news/newsTitleImg/";
    //正式的网络来源
    public static  String NET_MP3 = "http://files.audio.example/";
    /**
     * This is a complete fixed address and is not built from any base field, so reassigning a base
     * leaves it as declared.
     */
    public static final  String SECRET_URL = "http://app.audio.example/ios_secret/fm_self.html";

    //-------------------------------广播页 --------------------------------
    public static final  String SHARE_URL="http://fm.audio.example/share.php/Index/showGoods/cid/";
    //-------------------------------推荐 --------------------------------
    public static final  String RECOMMEND=APP_INDEX+"/Index/recommend";
    /**
     * This uses the same /Index/recommend route as RECOMMEND, but its host is written out in full
     * instead of taken from APP_INDEX. It therefore stays the same if APP_INDEX is reassigned.
     */
    public static final  String RECOMMEND_QLY="http://app.audio.example/cms/app.php"+"/Index/recommend";


    //新品
    public static final  String RANKING_NEW=APP_INDEX+"/Info/show_new_list";
    //热点
    public static final  String RANKING_OPEN=APP_INDEX+"/Info/show_open_list";
    //分享
    public static final  String RANKING_SHARE=APP_INDEX+"/Info/show_share_list";

    //热词
    public static final  String SEARCH_WORLD=APP_INDEX+"/Info/show_keyword";
    //搜索
    public static final  String SEARCH=APP_INDEX+"/Index/search";
    //分类
    public static final  String CATEGORY_ALL=APP_INDEX+"/Index/category";

    //推荐分类
    public static final  String RECOMMEND_CATEGORY=APP_INDEX+"/Index/category_top";

    //播單
    public static final  String BODAN_ALL=APP_INDEX+"/Index/album";

    //親聲
    public static final  String SPEAKER_ALL=APP_INDEX+"/Info/lecture";

    //分类详细信息
    public static final  String CATEGORY_INFO=APP_INDEX+"/Index/categorydetail";

    //记录url
    public static final  String RECORD_LIST=APP_INDEX+"/Index/user_goods_open_log";

    //收藏
    public static final  String COLLECT_LIST=APP_INDEX+"/Userinfo/show_collect";

    //积分列表
    public static final  String JIFEN_LIST=APP_INDEX+"/Userinfo/show_price";

    //订单列表
    public static final  String ORDER_LIST=APP_INDEX+"/Userinfo/show_order";
    //收藏留听删除
    public static final  String COLLECT_DEL_BOOK=APP_INDEX+"/Userinfo/delcollect";
    //-------------------------------记录留听删除 --------------------------------
    public static final  String RECORD_DEL_BOOK=APP_INDEX+"/Userinfo/del_user_goods_open_log";
    //播单和信息合一
    public static final  String BODAN_INFO_LIST=APP_INDEX+"/Index/albumdetail";
    //添加播單
    public static final String BODAN_ADD=APP_INDEX+"/Useralbum/insert_album";

    //获取播单列表
    public static final String BODAN_LIST=APP_INDEX+"/Useralbum/show_album";


    //删除播单
    public static final String BODAN_DEL=APP_INDEX+"/Useralbum/del_album";

    //向播单中添加书籍
    public static final String BODAN_ADD_BOOK=APP_INDEX+"/Useralbum/add_goods_album";

    //播单详情
    public static final String BODAN_DETAIL=APP_INDEX+"/Useralbum/show_album_detail";

    //修改播单
    public static final String BODAN_EDIT=APP_INDEX+"/Useralbum/edit_album";
    //从播单中删除书籍
    public static final String BODAN_DEL_BOOK=APP_INDEX+"/Useralbum/del_goods_album";

    //书籍信息
    public static final String ALBUM_INFO=APP_INDEX+"/Index/goodsdetail";
    //评分
    public static final String DO_SCORE=APP_INDEX+"/Userinfo/grade";
    //添加收藏
    public static final String COLLECT_ADD=APP_INDEX+"/Userinfo/addcollect";
    //查询是否收藏
    public static final String COLLECT_CHECK=APP_INDEX+"/Userinfo/goods_is_collect";

    //账号登陆
    public static final String ACCOUNT_LOGIN = APP_INDEX + "/User/account_login";

    //-------------------------------注册 --------------------------------
    //账号注册
    public static final String ACCOUNT_REGISTER = APP_INDEX + "/User/register";
    //获取用户信息
    public static final String ACCOUNT_USER_INFO = APP_INDEX + "/User/show_user_info";
    //获取验证码 电话
    public static final String ACCOUNT_GET_CODE_PHONE = APP_INDEX + "/User/phone_code";
    //获取验证码 邮箱
    public static final String ACCOUNT_GET_CODE_EMAIL = APP_INDEX + "/User/mail_code";

    //找回密码
    public static final String ACCOUNT_FIND_PSW = APP_INDEX + "/User/find_pass";

    //-------------------------------绑定邮箱手机号 --------------------------------
    //检查帐号名是否可用
    public static final String ACCOUNT_CHECK_BE = APP_INDEX + "/User/verify_acount_be";
    //验证是否绑定
    public static final String ACCOUNT_BIND_YANZHENG = APP_INDEX + "/User/verify_bind";

    //修改密码
    public static final String ACCOUNT_CHANGE_PSW = APP_INDEX + "/User/edit_pass";
    //绑定帐号
    public static final String ACCOUNT_BIND = APP_INDEX + "/User/bind_acount";
    //修改用户信息
    public static final String ACCOUNT_CHANGE_USERINFO = APP_INDEX + "/User/edit_user_info";
    //-------------------------------信息反馈 --------------------------------
    public static final String FEEDBACK = APP_INDEX + "/Userinfo/feedback";
    //-------------------------------渠道激活码 --------------------------------
    public static final String KEY_CODE = APP_INDEX + "/Order/order_keycode";
    //-------------------------------渠道自动续费 --------------------------------
    public static final String SUB_STATE = APP_INDEX + "/Userinfo/auto_vip_status";

    //自动续费状态上报
    public static final String SUB_VERIFY_IOS = APP_INDEX + "/Ios/verify_con";
    //-------------------------------通知消息 --------------------------------
    public static final String NOTICE = APP_INDEX + "/News/show_notice_context";

    //登陆日志上报
    public static final String LOGIN_REPORT = APP_INDEX + "/Userlog/user_login_log";
    /**
     * This is final, but its value is built from the non-final APP_INDEX, so it is not a
     * compile-time constant. Callers read it from this class at run time instead of inlining it,
     * and it holds whatever APP_INDEX was when the class was initialized.
     */
    public static final String SHARE_REPORT = APP_INDEX + "/Userlog/share_log";

    //-------------------------------通知消息 --------------------------------
    //获取通知栏消息
    public static final String NOTICE_ALL = APP_INDEX + "/News/show_title";
    //通知消息已读未读更改
    public static final String NOTICE_CHANGE_STATUS = APP_INDEX + "/News/news_change_status";
    //消息中心消息列表
    public static final String MSG_ALL = APP_INDEX + "/Usermsg/user_msg_list";
    //消息中心消息已读未读更改
    public static final String MSG_CHANGE_STATUS = APP_INDEX + "/Usermsg/user_msg_status";

    //获取订单信息
    public static final String GET_ORDERID = APP_INDEX + "/Order/order_cash";

    //余额支付
    public static final String VIP_PAY = APP_INDEX + "/Bank/ios_android_pay";

    //支付
    public static final String VIP_PAY_SUB = APP_INDEX + "/Android/con";

    //开机画面
    public static final String OPEN_IMG = APP_INDEX + "/Info/open_images";

    /**
     * NET_IMG ends in /cmsFm with no trailing slash, so this adds both separators. The result ends
     * in /cmsFm/open_images/, and an image file name can be appended to it directly.
     */
    public static final String NET_OPEN_IMG = NET_IMG+"/open_images/";

    //版本预警
    public static final String WARNING_VERSION = APP_INDEX + "/Info/warning_version";
    //应用内部相关文件的存放目录
    public static String DIR_SAVEFILE = "ibobarfm/VelrelorLocal";

    /**
     * This is a relative path, not an absolute one. DIR_SAVEFILE plus /downFiles gives
     * ibobarfm/VelrelorLocal/downFiles, fixed when the class loads.
     */
    public static final  String DOWN_FILEDIR = DIR_SAVEFILE+"/downFiles";
}
