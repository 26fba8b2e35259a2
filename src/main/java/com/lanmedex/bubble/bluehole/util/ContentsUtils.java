/*
 * Holds app-wide constants: server, image, video, XMPP and socket hosts and ports, chat message
 * type tags, system notice codes, shared-preference keys, broadcast action strings, image size
 * suffixes, and relative request paths for the box, question and user services. Two hosts are read
 * from system properties with fixed fallbacks. Three members are mutable statics: the tag list
 * that addTagInfos replaces in place, path, and the mina socket address. CheckVersionTask reads
 * version_number, app_package and the DOWN_APP_ actions from here.
 */
package com.lanmedex.bubble.bluehole.util;

import com.lanmedex.bubble.bluehole.entity.TagInfoModel;

import java.util.ArrayList;
import java.util.List;

public class ContentsUtils {
    /**
     * Ends with a slash, so the relative ".do" paths below, which have no scheme or host, can be
     * appended to it without a separator.
     */
    public static final String SERVER_HOST = "http://203.0.113.10/box/";// 正式
    public static final String IMAGE_HOST = "http://ossimg.example/";
    public static final String VIDEO_HOST = "http://125.oss-cn-beijing.aliyuncs.com/";
    /**
     * Read once when the class loads; because the field is final, setting the xmpp_server_url
     * property later has no effect. XMPP_HOST_MAME always holds the literal, whatever the property
     * says.
     */
    public static final String XMPP_HOST = System.getProperty("xmpp_server_url", "203.0.113.10");
    public static final String XMPP_HOST_MAME = "203.0.113.10";
    /**
     * 5222 is the standard XMPP client port.
     */
    public static final int XMPP_PORT = 5222;
    public static final String XMPP_SERVER_NAME = "local";
    public static final String find_football_rule = "boxdata/findFootballRule.do";
    // openfire 客户端对应聊天类型
    public static final String MSG_TYPE_TEXT = "msg_type_text";
    /**
     * Type tags are compared as whole strings, so sender and receiver must use these constants
     * unchanged.
     */
    public static final String MSG_TYPE_VOICE = "msg_type_voice";
    public static final String MSG_TYPE_IMG = "msg_type_img";
    public static final String MSG_TYPE_LOCATION = "msg_type_location";
    public static final String MSG_TYPE_ADD_FRIEND = "msg_type_add_friend";
    public static final String MSG_TYPE_ADD_FRIEND_SUCCESS = "msg_type_add_friend_success";
    public static final String MSG_TYPE_NOTICE = "com.lanmedex.bubble.bluehole.activity.friend.MessageManageActivity_";

    // 系统消息类型
    public static final String SYS_NOTICE_TYPE_01 = "N001";
    /**
     * Only these six notice codes are defined here, so a code outside them has no constant to
     * match.
     */
    public static final String SYS_NOTICE_TYPE_02 = "N002";
    public static final String SYS_NOTICE_TYPE_03 = "N003";
    public static final String SYS_NOTICE_TYPE_04 = "N004";
    public static final String SYS_NOTICE_TYPE_07 = "N007";
    public static final String SYS_NOTICE_TYPE_08 = "N008";

    //聊天数据分割用的
    public static final String SPLIT = "卍";

    //sp 数据
    public static final String SYS_NOTICE = "sys_notice_mina";// 系统通知的type标识
    /**
     * These values act as type markers, so changing one breaks matching against any value already
     * saved with the old string.
     */
    public static final String USER_BaoBao = "精灵小宝";// 客服账号的type标识
    public static final String USER_FROM_SYSTEM = "from_system_notice";//交易类消息
    public static final String USER_FROM_GAME = "from_game_notice";//比赛类消息
    public static final String USER_WELCOME_LOGIN = "from_welcome_login";//注册成功消息提示
    public static final String USER_WELCOME_TieBa = "from_welcome_tieba";
    // openfire登录成功, 或有新聊天信息时发送
    public static final String ACTION_IS_LOGIN_SUCCESS = "com.android.blue.is_login_success";
    //FlagGoToActivity 中的地图，点击添加后跳转到添加盒子页面
    public static final String ACTION_FLAG_ADD_GOTO = "com.android.blue.add_flag_goto";
    // 接收消息 小盒子消息
    public static final String ACTION_MSG_NEW = "com.android.blue.msgnew";
    // 接收消息 虚拟礼物
    public static final String ACTION_MINA_GIFT_OPER = "com.android.blue.mina_gift_oper";
    // 接收消息 每日签到
    public static final String ACTION_MINA_MSG_OPER = "com.android.blue.mina_msg_oper";
    // 接收消息 他看过我10次
    public static final String ACTION_MINA_MSG_NEAR = "com.android.blue.mina_msg_near";
    // 接收消息 系统消息
    public static final String ACTION_MINA_SYS_BOX = "com.android.blue.mina_sys_box";
    // 接收消息 赠送盒子
    public static final String ACTION_MINA_GIVE_BOX = "com.android.blue.mina_give_box";
    // 接收消息 系统消息
    public static final String ACTION_MINA_HIGIRL_OPER = "com.android.blue.mina_hi_girl_oper";
    // 接收消息 比赛
    public static final String ACTION_MINA_GAME_OPER = "com.android.blue.mina_game_oper";
    // 接收消息 答题
    public static final String ACTION_MINA_TEST_QUESTIOIN = "com.android.blue.mina_test_question";

    // 消息通知
    public static final String ACTION_MSG_OPER = "com.android.blue.msgoper";

    /**
     * Each ACTION_ string is a broadcast action that senders and receivers must share exactly;
     * renaming a value silently disconnects any receiver registered with the old one.
     */
    public static final String ACTION_MINA_SERVICE = "com.android.blue.mina_service";

    // 重新登录
    public static final String ACTION_SMACK_RE_LOGIN = "com.android.blue.smack_re_login";

    // 添加好友
    public static final String ACTION_ADDFRIEND = "com.android.blue.addfriend";

    // 更新用户积分
    public static final String ACTION_SHUAXIN_JF = "com.android.blue.shuaxin_jf";

    // 聊天图片发送成功
    public static final String ACTION_CHAT_IMAGE_SEND_OK = "com.android.blue.chat_image_send_ok";

    //阿里云上传视频  进度  开始  结束
    public static final String ACTION_OSS_UPLOAD = "com.android.blue.oss_upload_jindu";
    public static final String ACTION_OSS_PHOTO = "com.android.blue.oss_upload_image";

    // 关于盒子下载
    public static final String DOWN_APP_DOWN_START = "com.android.blue.down_app_start";
    /**
     * CheckVersionTask sends DOWN_APP_DOWN_START when a download is requested and DOWN_APP_LEN
     * once a second with string extras size and down. It sends DOWN_APP_OK only after the archive
     * passes the signature check, three seconds before the install request.
     */
    public static final String DOWN_APP_OK = "com.android.blue.down_app_ok";
    public static final String DOWN_APP_LEN = "com.android.blue.down_app_len";

    // 图片缩略
    public static final String SMALL_HEADIMAGE_SUOLUE = "@150h_150w.jpg";
    /**
     * Suffix strings with no host of their own; they only form a request when added to the end of
     * an image address.
     */
    public static final String BIG_HEADIMAGE_SUOLUE = "@300h_300w.jpg";
    public static final String MIDDLE_SUOLUE = "@380h_150w.jpg";

    public static final String img_player_head_over = "@!player-head-logo";
    public static final String img_gift_15 = "@!gift-w-h-15";
    public static final String img_gift_45 = "@43h_43w.png";
    public static final String img_gift_60 = "@!gift-w-h-60";
    public static final String img_list_head_img = "@!p-l-h-e-280";
    public static final String img_logo_img = "@!p-l-h-e-280-n";
    public static final String img_62_head_img = "@!map-user-head-62";
    public static final String img_flag_img_w43_h31 = "@!map-flag-w43-h31";
    public static final String activity_logo_img = "@!p-a-h-w900-h450";
    /**
     * Both prefixes end at "center=", so the caller must append the centre value; the two differ
     * only in image width and height.
     */
    public static final String LOCATION_URL_S = "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center=";
    public static final String LOCATION_URL_L = "http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center=";

    public static final int NOTIFY_ID = 144;
    public static final int MSG_COMING_SYSTEM = 9;
    public static final int MSG_COMING_GAME = 10;

    public static ArrayList<TagInfoModel> tagInfoModels = new ArrayList<>();

    /**
     * Clears and refills the shared list rather than replacing it, so code holding the list
     * reference sees the new contents. A null argument throws after clear, leaving the list empty.
     * Passing tagInfoModels itself also leaves it empty, because it is cleared before it is
     * copied.
     */
    public static void addTagInfos(List<TagInfoModel> tagInfoModelList) {
        tagInfoModels.clear();
        tagInfoModels.addAll(tagInfoModelList);
    }


    /**
     * The XML that CheckVersionTask.run fetches and parses; the APK is then downloaded from the
     * address inside that XML.
     */
    public static final String version_number = "http://203.0.113.10/boxUpload/version.xml";

    public static final String version_app = "http://203.0.113.10/boxUpload/xunxun.apk";
    /**
     * File name that getFileFromServer writes to in the external storage root; each download
     * overwrites it.
     */
    public static final String app_package = "xunxun.apk";
    /**
     * Not initialised, so it is null until some code assigns it.
     */
    public static String path;

    //个人首页数据
    public static final String first_load_box = "boxdata/firstLoadBox.do";

    /**
     * These request paths are relative and must be resolved against a base host before use.
     */
    public static final String delete_box = "boxdata/deleteBox.do";
    public static final String save_box = "boxdata/saveBoxInfo.do";// 创建盒子
    public static final String update_headImg = "boxdata/updateHeadImg.do";
    public static final String update_sign = "boxdata/updateSign.do";
    public static final String save_user_comment = "boxdata/saveUserComment.do";
    public static final String load_user_score = "boxdata/findUserScore.do";//个人积分
    //生成首页数据
    public static final String load_near_box = "boxdata/loadNearBoxInfo.do";
    public static final String load_box = "boxdata/loadBoxInfo.do";
    public static final String load_box_discuss = "boxdata/loadBoxDiscussInfo.do";
    public static final String load_user_box = "boxdata/loadUserBoxInfo.do";//用户的盒子信息;
    public static final String good_for_box = "boxdata/goodForBox.do";

    //登录注册数据
    public static final String load_user_account = "boxdata/loadUserByAccount.do";
    public static final String save_user_baseid = "boxdata/saveUserByBaseId.do";
    public static final String load_user_baseid = "boxdata/loadUserByBaseId.do";//用户信息
    public static final String save_User = "boxdata/saveUser.do";
    public static final String search_userBase = "boxdata/searchUserBase.do";
    public static final String update_user_login = "boxdata/updateUserLineState.do";
    public static final String send_SMS = "boxdata/sendSMS.do";
    public static final String send_SMS_Forget = "boxdata/sendSMSForget.do";
    public static final String check_SMS = "boxdata/checkSMS.do";

    //我的资料

    public static final String update_nick_name = "boxdata/updateNickName.do";
    public static final String update_sex = "boxdata/updateSex.do";
    public static final String updateAge = "boxdata/updateAge.do";
    public static final String changesPwd = "boxdata/changesPwd.do";
    public static final String update_Pwd = "boxdata/updatePwd.do";
    public static final String update_Exp =  "boxdata/updateExp.do";//房间 收藏 升级
    //个人动态
    public static final String load_record = "boxdata/loadRecord.do";
    public static final String load_good_num = "boxdata/loadGoodNum.do";
    public static final String load_good_list = "boxdata/loadGoodList.do";
    public static final String save_guess_number_pk = "boxdata/saveNumberPKInfo.do";//开确保局
    public static final String save_guess_number_box = "boxdata/saveNumberBoxInfo.do";//创建竞猜单
    public static final String loadNumberRankInfo = "boxdata/loadNumberRankInfo.do";//数字竞猜排行榜访问
    public static final String loadScoreRankInfo = "boxdata/loadScoreRankInfo.do";//积分排行榜
    public static final String loadFootBllRankInfo = "boxdata/loadFootBllRankInfo.do";//足球排行榜
    public static final String loadNumberPKInfo = "boxdata/loadNumberPKInfo.do";//数字竞猜-列表
    public static final String game_History = "boxdata/gameHistory.do";

    //答题盒子相关
    public static final String question_load_main = "question/loadQuestionAndTitles.do";
    public static final String question_load_next_options = "question/loadOptionsResult.do";
    public static final String question_load_user_same_option = "question/loadSameOptionUser.do";
    public static final String question_save_user_record = "question/saveUserTestRecord.do";
    //通用接口 （通知、意见反馈）
    public static final String save_feedback = "boxdata/saveFeedBack.do";
    //友谊列表
    public static final String loadUserFriend = "boxdata/loadUserFriend.do";
    // 小盒子-设置
    // 背景图片
    public static final String update_BgImg = "boxdata/updateBgImg.do";
    // 签到功能
    public static final String save_QD = "boxdata/saveQD.do";
    public static final String search_QD = "boxdata/searchQD.do";
    // 相册功能
    public static final String save_Photo = "boxdata/savePhoto.do";
    public static final String search_PhotoDate = "boxdata/searchPhotoDate.do";
    public static final String delete_Photo = "boxdata/deletePhoto.do";
    // 赞功能
    public static final String save_Zan = "boxdata/saveZan.do";
    public static final String search_ZanList = "boxdata/searchZanList.do";
    // 我的进度（任务积分）
    public static final String get_RenwuScore = "boxdata/getRenwuScore.do";
    // 盒子寄语
    public static final String search_State = "boxdata/searchState.do";
    // 好探功能
    public static final String search_HT = "boxdata/searchHT.do";
    // 商城礼包
    public static final String buy_Gift = "boxdata/buyGift.do";
    public static final String search_GiftStore = "boxdata/searchGiftStore.do";
    public static final String search_MyLiwu = "boxdata/searchMyLiwu.do";
    public static final String search_Kanguowo = "boxdata/searchKanguowo.do";
    // 我的积分
    public static final String search_Jf = "boxdata/searchJf.do";
    public static final String search_JfDetail = "boxdata/seachJfDetail.do";
    // 用户任务
    public static final String search_UserRw = "boxdata/searchUserRw.do";
    // 黑名单过滤
    public static final String save_BlackList = "boxdata/saveBlackList.do";
    public static final String delete_BlackList = "boxdata/deleteBlackList.do";
    public static final String search_BlackList = "boxdata/searchBlackList.do";
    // 举报功能
    public static final String save_JubaoList = "boxdata/saveJubaoList.do";
    //盒子标签
    public static final String saveBoxImageTags = "boxdata/saveBoxImageTags.do";//添加盒子标签
    public static final String loadBoxImageTags = "boxdata/loadBoxImageTags.do";//盒子标签显示
    //旧地图数据
    public static final String whether_good = "boxdata/whetherGood.do";//点赞用户判定
    //导航用
    public static final String saveAddress = "boxdata/saveAddress.do";//存储用户自定义的标签地址+标签名称
    public static final String saveBoxFlag = "boxdata/saveBoxFlag.do";//存储盒子对应的标签id
    public static final String savePlanGameInfo = "boxdata/savePlanGameInfo.do";//存储计划好的赛程
    /**
     * Read from the mina_server_url property when the class loads. Unlike the XMPP host, the field
     * is not final, so it and the port can be reassigned at runtime.
     */
    public static String mina_server_url = System.getProperty("mina_server_url", "203.0.113.10");
    public static Integer mina_server_port = 9988;

}
