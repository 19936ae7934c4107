/*
 * Holds the app's server endpoint strings and a few per-device and per-user values that are loaded
 * lazily. Endpoints are built by joining a small set of base hosts with path fragments. Many
 * contain %s placeholders in a fixed order and end with the version string; those ending in "?" or
 * "=" leave the caller to append the rest of the query. The static getters read the account, IMEI,
 * screen size, password, success flag and offline-message setting on first use and keep each
 * result in a static field. These fields are process-wide shared state, and a sentinel value
 * (empty string, 0, false or -1) means "not loaded yet". Two helpers add or strip a fixed prefix
 * on public-account IDs, so the two ID forms can be converted back and forth.
 */
package com.garratia.mytools;

import android.content.Context;
import android.text.TextUtils;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.SPAgreement;

/**
 * Has only static members. Fields built from compile-time constants such as Host are inlined into
 * callers, while fields built from the non-final IM_HOST are computed once during class
 * initialization, in declaration order.
 */
public class Agreement {
    /*默认 的服务器地址池子*/
    /*default 地址 */
    private static final String PUBLIC_ID_PRE = "publicId:";
    /**
     * This field is public and not final, so other code can reassign it. Endpoint fields
     * concatenated from it are fixed at class load, though, and keep the value it had then; only
     * code that reads IM_HOST directly sees a later assignment.
     */
    public static  String IM_HOST = "http://ofplugin.buildcloud.example/";
    /*ofpluginIp地址端口 */
    public static   String IM_IP = "";
    /*IM广播所属包名*/
    public static final String IM_broadcast_package = "com.garratia.easync";
    /**
     * These category keys are fixed 32-character hex strings, each labelled by its trailing
     * comment. They are opaque and must match exactly whatever they are compared with, so they
     * must not be edited or trimmed.
     */
    public static  final String CABINETS_EQUIPMENT_MATERIAL = "d1f38cdc2aa14369bb87943a3e05c978";//设备材料商
    public static  final  String CABINETS_EQUIPMENT_SUPPLY = "ab808cb1f64b46c6b9c23ee758f9735e";//设备供应商
    public static  final  String CABINETS_ASSOCIATION = "f9e3fa7a72974ed4a579cebf5f79457d";//行业协会商
    public static  final  String CABINETS_GOVERNMENT = "060b85fdc64348a6aad303ffe1389d1d";//政府
    public static  final  String CABINETS_OWNER = "f396262ec56a4705909d4a3f320bbf70";//建设单位
    public static  final  String CABINETS_SUPERVISION = "016adc2ba5c24589b04b400888e94f78";//监理
    public static  final  String CABINETS_CONSTRUCTION = "cc077cc4e2024ea383a0fb14624e07f1";//施工
    public static  final  String CABINETS_PROSPECTING = "786c51d166f64f708421a065c8f0f4c1";//勘察
    public static  final  String CABINETS_DESIGN = "7b7206f510a34bde9819225e88b7b24e";//设计
    public static  final  String CABINETS_QUALITY_SUPERVISION = "e3e93e9bb0c84fbebf0429206ee0c154";//质安质量
    public static  final  String CABINETS_SAFETY_SUPERVISION = "f47668c559de49dea802d4f49464dee6";//质安安全

    // 升级
    public static int update = 0;
    /**
     * The display version differs from the longer version string below, which is the one
     * concatenated into most request URLs as the version query value.
     */
    public static final String showversion = "1.10.2";
    /**
     * Appended as a literal "&version=" parameter to many endpoint strings at class load, so
     * changing it changes every such URL at once.
     */
    public static final String version = "1.10.2.10.0";
    /**
     * This base host is separate from Host and is not concatenated into any endpoint in this
     * class.
     */
    public static final String HEAD_URL = "http://file.buildcloud.example/";
     /**
      * Main API host. Most endpoints below, and the derived MyHost, CabinetsHost and
      * NotificationHost, start with it.
      */
     public static final String Host = "http://ims.buildcloud.example/";
     /**
      * Derived bases, so moving Host moves every endpoint built from them.
      */
     public static final String MyHost = Host + "SunInterface/ty/";
     public static final String CabinetsHost = Host + "SunInterface/orgform/";
    /**
     * Base for the work-log endpoints near the end of the class, plus the photo-description upload
     * URL. Those use a "serverInterface/" path rather than "SunInterface/".
     */
    public static final  String  Host_WORKLOG= "http://if.buildcloud.example/";
    /**
     * This template host is not concatenated into any other field here.
     */
    public static final  String Host_WORKLOG_TEMPLATE="http://jg.buildcloud.example/";


/**
 * Base for the customer-service login, history, staff, handling and unfinished-message endpoints.
 * It carries its own port and a path prefix, so the fragments appended to it start without a
 * leading slash.
 */
public static final String  SERVER_HOST="http://cs.buildcloud.example:9999/csc/";//客服基地址

    /*上传图片*/
    public static final String URL_UPDATE_PHOTO_DES = Host_WORKLOG+"serverInterface/saveDiaryPhoto.do?";
    /**
     * Placeholders in order: chat file id, username, imei, dtype. The trailing "&" leaves room for
     * the caller to append further parameters directly.
     */
    public static final String URL_DOWN_PHOTO_HTTP = Host+"SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s&dtype=%s&";
    /*下载语音*/
    public static final String URLDOWNlOAD_VOICES_HTTP = Host+"SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s";

    /*正式地址*/

    public static final String URLGETCONTACT_HTTP=Host+"SunInterface/getPhoneNo.do?imei=%s&username=%s&code=%s&version=" + version;


    /*验证服务器升级*/
    public static final String URLCheckVersion = Host + "SunInterface/getCheckversion.do?";
    /**
     * Only the first path letter's case separates this from the entry above, and both end with
     * "?", so the caller supplies the whole query.
     */
    public static final String URL_CHECK_VERSION_HTTP = Host
            + "SunInterface/getCheckVersion.do?";
    /**
     * As the trailing comment says, this upgrade request is meant to be answered with an HTTP 302
     * redirect to the new version's address, so it suits a client that follows redirects, such as
     * a browser.
     */
    public static final String URL_BROWSER_302_REDIRECT_TO_NEW_VERSION_HTTP = Host
            + "SunInterface/getUpgrade.do?";// 浏览器升级，302重定向到新的升级地址


    /*修改手机号*/
    public static final String URL_FIX_PHONE = Host + "SunInterface/getSetmobile.do?imei=%s&username=%s&m=%s&code=%s&version="+version;
    /**
     * Takes the same four placeholders as URL_FIX_PHONE (imei, username, m, code) but targets a
     * different path, so a caller swapping one for the other needs no change to its arguments.
     */
    public static final String URL_FIX_BANGPHONE = Host + "SunInterface/getSetmeetingmobile.do?imei=%s&username=%s&m=%s&code=%s&version="+version;

    /*修改邮箱地址请求地址*/
    public static final String URL_FIX_EMAIL = Host + "SunInterface/getSetmail.do?imei=%s&username=%s&m=%s&code=%s&version="+version;

    /*登录拉取 开机广告页的接口*/
    public static final String URL_ADVERTISING_HTTP = Host + "SunInterface/getIndexAd.do?imei=%s&username=%s&code=%s&version="+version;

    /*获取服务器地址http*/

    public static final String OPENFIRE_ROOT_URL = "http://clusternode.buildcloud.example/ClusterNode/servlet/assignLoginIpServlet";

    /**
     * The customer-service group starts here. All of these except the staff-hand-off entry below
     * are built from SERVER_HOST.
     */
    public static final String URL_GET_SERVER_LOGIN_HTTP =  SERVER_HOST+"csclogin/loginV2";
    public static final String URl_GET_HISTORY_HTTP =  SERVER_HOST+"csc/queryAllHisMsg";/*历史服务列表*/
    /**
     * Ends with "serviceNo=", so the service number must be appended directly as the final value.
     */
    public static final String URl_GET_SERVER_LISTINFO_HTTP =  SERVER_HOST+"csc/getOnlineStaff?serviceNo=";
    /**
     * Built from IM_HOST instead of SERVER_HOST, so it goes to the IM server's plugin path. It
     * keeps the IM_HOST value present at class load.
     */
    public static final String URl_GET_SERVER_CHANGE_HTTP =  IM_HOST+"plugins/csc/staffhand";/*转接给目标客服*/
    public static final String URl_GET_SERVER_DISPOSE_HTTP =  SERVER_HOST+"csc/dealCustomApp";/*处理接口*/
    /**
     * Like the unfinished-message entry below, this ends with "customServiceNo=" and expects the
     * staff number to be appended.
     */
    public static final String URl_GET_SERVER_CONTENT_HTTP =  SERVER_HOST+"csc/queryUndelMsg?customServiceNo="; /*获取未处理消息*/
    public static final String URl_GET_SERVER_CONDUCT_HTTP =  SERVER_HOST+"csc/queryUnFinishMsg?customServiceNo="; /*获取未完成消息*/
    /**
     * Ends with no "?", so any parameters must travel in a request body or be added by the caller
     * with their own separator.
     */
    public static final String URl_GET_USER_ITEM_DEL_HTTP =  SERVER_HOST+"csc/dealCustomAppFinish";/*客户服务删除接口*/


    /**
     * POST-style endpoint with no query part. It sits next to the login endpoint on the same
     * SERVER_HOST base.
     */
    public static  final String URL_GET_SERVER_VALIDATE_HTTP = SERVER_HOST+"csclogin/checkIsCustomStaff";/*验证是非客服员*/

    /* 获取web登录的接口 */
    public static final String URL_POST_XIANGLAN_WEBLOGIN_HTTP = Host
            + "SunInterface/getWeblogin.do";

    /* 登录接口 */
    public static final String URL_LOGIN_HTTP = Host
            + "SunInterface/getLoginV02.do;jsessionid=%s?imei=%s&username=%s&code=%s&randomCode=%s&version=" + version;

    /*获取随机验证码图片*/
    public static final String URL_GET_LOGIN_VALIDATE_CODE_PIC_URL = Host
            + "SunInterface/getRandomImg.do?";

    /*忘记密码第一步*/
    public static final String URL_forget_HTTP = Host
            +"SunInterface/getForgetPwd.do?imei=%s&username=%s&code=%s&type=%s&version="+version;


    /*注册接口*/
    public static final String URL_REGIST_HTTP = Host
            +"SunInterface/userRegister.do;jsessionid=%s?imei=%s&mobile=%s&tokenid=0&code=%s&pwd=%s&name=%s&vericode=%s&version="+version;

    /*忘记密码第验证码*/
    public static final String URL_forgetcode_HTTP = Host
            +"SunInterface/getAuthCode.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&code=%s&type=%s&version="+version;

    /*忘记密码重置*/
    public static final String URL_resetpass_HTTP = Host
            +"SunInterface/getResetPwd.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&np=%s&code=%s&version="+version;
    /*修改密码*/
    public static final String URL_FIX_PASS_HTTP = Host
            +"SunInterface/getSetPwd.do?imei=%s&username=%s&pwd=%s&np=%s&code=%s&version="+version;


    /*IMEI登录*/
    public static final String URL_LOGIN_IMEI_HTTP = Host
            +"SunInterface/getLogin.do;jsessionid=%s?imei=%s&username=%s&code=%s&veriCode=%s&version="+version;

    /* 获取手机号验证信息 */
    public static final String URL_GET_PhONE_INFO = Host
            + "SunInterface/getBindVeriCode.do?";

    /*绑定手机号请求验证码接口*/
    public static final String URL_GET_PHONE_CODE_INFO = Host
            + "SunInterface/veriBindPhone.do;jsessionid=%s?";

    /*获取通知*/
    public static final String URL_GET_NOTIRY_INFO = Host
            + "SunInterface/getNoticeTypeList.do?";

    /* 查询会话组织结构接口*/
    public static final String URL_GET_SESSION_ORG_HTTP = Host
            + "SunInterface/getglist.do?imei=%s&username=%s&version=" + version + "&code=%s";

    /* 查询组织结构接口*/
    public static final String URL_GET_ORGANIZATION_STRING = Host + "SunInterface/getOrganizationList.do?";

    /* 通讯录组织结构接口*/
    public static final String URL_GET_ADDRESS_BOOK_HTTP = Host
            + "SunInterface/getOrganizationListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&version=" + version;

    /* im服务员工人员接口*/
    public static final String URL_GET_STAFF_HTTP = Host
            + "SunInterface/getAllUserListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&page=%s&version=" + version;


    /* im服务问政群组列表接口*/
    public static final String URL_GET_IM_GROUP_LIST_HTTP = Host
            + "SunInterface/getMyGroupInfoV02.do?imei=%s&username=%s&gtype=%s&code=%s&version=" + version;

    /* im服务群组成员列表接口*/
    public static final String URL_GET_IM_GROUP_MEMBERS_HTTP = Host
            + "SunInterface/getMyGroupUserListPage.do?id=%s&pageIndex=%s&userName=%s";

    /* im服务电信讨论组列表接口*/
    public static final String URL_GET_GROUP_OWN_DISCUSS_HTTP = Host
            + "SunInterface/getDiscussGroupByGid.do?imei=%s&username=%s&groupId=%s&code=%s&version=" + version;

    /* 查询群组详情接口*/
    public static final String URL_GET_IM_GROUP_INFO_HTTP = Host
            + "SunInterface/getMyGroupUserInfo.do?id=%s";

    /* im服务首页隐藏群组接口*/
    public static final String URL_GET_IM_GROUP_HIDDEN_LIST_HTTP = Host
            + "SunInterface/getHiddenGroupList.do?imei=%s&username=%s&version=" + version + "&code=%s";

    /*im服务 更新讨论组名称接口*/
    public static final String URL_UPDATE_CHAT_GROUP_NAME_HTTP = IM_HOST
            + "plugins/myservlet/getupdatechatgroupname";
    /**
     * Upload target with no query string; the group id and image would have to be sent in the
     * request body.
     */
    public static final String URL_POST_UPLOAD_GROUP_LOGO = Host + "SunInterface/uploadGroupHeadImgAction.do";

    /*im服务 创建新的讨论组*/
    public static final String URL_CREATE_NEW_CHAT_GROUP_HTTP = IM_HOST
            + "plugins/myservlet/postnewgroupchat";

    /*im服务 添加会话组人员*/
    public static final String URL_ADD_CHAT_GROUP_USER_HTTP = IM_HOST
            + "plugins/myservlet/getaddchatgroupuser?";
    /*im服务 删除会话组人员*/
    public static final String URL_DELETE_CHAT_GROUP_USER_HTTP = IM_HOST
            + "plugins/myservlet/getdelchatgroupuser?";
    /*im服务 关闭群组*/
    public static final String URL_CLOSE_CHAT_GROUP_HTTP = IM_HOST
            + "plugins/myservlet/getdelchatgroup?imei=%s&username=%s&id=%s&code=%s&groupname=%s&version=" + version;
    /*im服务 退出讨论组*/
    public static final String URL_EXIT_CHAT_GROUP_HTTP = IM_HOST
            + "plugins/myservlet/getexitchatgroup?";

    /*招标信息列表请求*/
    public static final String URL_GET_GETBIDDINGINFOLIST_HTTP = IM_HOST + "SunInterface/getBiddingInfoList.do?";

    /*企业名片夹请求*/
    public static final String BUSINESS_CARD_HOLDER = "http://qy.buildcloud.example/compCardApp/favoritesIndex?userName=%s";

    /*离线消息设置*/
    public static int sessioffline = -1;
    /*默认手机账号*/
    public static  String account="";
    /**
     * The empty string means "not loaded"; getimei fills this field on first use and then returns
     * the cached value.
     */
    public static  String imei="";
    /**
     * Starts empty like the other cached user fields, but no method in this class reads or sets
     * it.
     */
    public static  String f_phone="";
    /**
     * Cached by getPwd. Unlike the account and IMEI fields, it is re-read when it is null as well
     * as when it is empty.
     */
    public static  String pass="";
    /*图片索引*/
    public static int index_pic=0;
    /**
     * Cached by getsucce. Only a true result sticks; while it is false, every call asks
     * SettingInfo again.
     */
    private static boolean success = false;
    /**
     * Screen width and height cached by getmywidths and getmyheights. A value of 0 means
     * "unknown", so a device reporting 0 is re-queried on every call.
     */
    public static int widths = 0;
    public static int heights = 0;

    /**
     * 设置singleChat最大资源占用的通话人数
     */
    private static int max_participants_per_call = 8;

  /**
   * Private limit with no accessor in this class.
   */
  private  static  int  max_maxgroupimnum=80;
    /*电信通讯录头像*/
    public static final  String URL_GET_CONTACT_HEADER=Host+"SunInterface/getHeadPic.do?";
    /**
     * 把服务器返回的publicId转换成系统内的ID
     */
    public static String switchServerPublicIdToServerId(String serverPublicId) {
        // Builds the internal form by prefixing, so "abc" becomes "publicId:abc". A null argument
        // becomes "publicId:null" because string concatenation turns null into text.
        return PUBLIC_ID_PRE + serverPublicId;
    }

    /**
     * Reverses the helper above by removing the prefix text.
     */
    public static String switchLocalPublicIdToServerId(String localPublicId) {
        // String.replace removes every occurrence, not only a leading one, so
        // "publicId:publicId:x" becomes "x" and "x" comes back unchanged. Calling it on a null
        // argument throws NullPointerException.
        return localPublicId.replace(PUBLIC_ID_PRE, "");
    }


    /*  DEBUG OPENED */
    public static boolean DEBUG=true;

    // 申请开通业务接口
    public static final String URL_GET_BUSINESS_OPEN_HTTP = Host+"SunInterface/applyOpenBusiness.do?username=%s&mobile=%s&name=%s&company=%s&telephone=%s";


    /*获取用户信息*/
    public static final String URL_GET_USER_INFO= Host + "SunInterface/getUserInformation.do?username=%s&type=%s&id=%s";
    /**
     * Loads the membership number from SPAgreement only while the cached value is empty, then
     * returns the cached value on later calls. If the stored value is also empty, the lookup
     * repeats on the next call.
     */
    public static String getaccount(Context con) {
        // The comparison is made on the cached field itself, so that field has to be non-null when
        // this runs.
        if(account .equals("")){
            account= SPAgreement.getInstance(con).getMembershipNum();
        }
        return account;
    }
    //获取imei
    public static String getimei(final Context con) {
        // Same lazy pattern as getaccount. The IMEI comes from SettingInfo.HasmyImeis the first
        // time a non-empty value is obtained and is never refreshed after that.
        if (imei.equals("")) {
            imei = SettingInfo.HasmyImeis(con);
        }
        return imei;
    }
    /*默认手机宽*/
    public static int getmywidths(Context con) {
        // Queries DeviceUtils only while the cached width is 0. After the first non-zero answer,
        // later rotation or resize is not reflected.
        if (widths==0) {
            widths = DeviceUtils.getDeviceWid(con);
        }
        return widths;
    }
    /*默认手机高*/
    public static int getmyheights(Context con) {
        // Mirrors the width getter: the first non-zero height is kept for the life of the process.
        if (heights==0) {
            heights = DeviceUtils.getDeviceHei(con);
        }
        return heights;
    }
    /*获取成功标示*/
    public static boolean getsucce(Context con) {
        // Once SettingInfo has returned true, the flag is never read again, so a later change back
        // to false is not seen until the process restarts.
        if (!success) {
            success = SettingInfo.Hasmysuccess(con);
        }
        return success;
    }
    /*默认密码*/
    public static String getPwd(final Context con) {
        // TextUtils.isEmpty treats null and "" alike, so both trigger a reload from SPAgreement.
        if (TextUtils.isEmpty(pass)) {
            pass = SPAgreement.getInstance(con).getPassWord();
        }
        return pass;
    }
    /*离线消息设置判断*/
    public static int getSessioffline(Context con){
        // The field is a tri-state cache: -1 unknown, 1 offline messages enabled, 0 disabled.
        // Setting it back to -1 forces the next call to re-read SettingInfo.
        if (sessioffline==-1) {
            // Maps the stored boolean to 1 or 0 so that later calls skip the settings lookup. For
            // example, true is cached as 1 and returned as 1 on every later call.
            if (SettingInfo.Getmysessioffline(con)) {
                sessioffline = 1;
            } else {
                sessioffline = 0;
            }
        }
        return sessioffline;
    }
    /*是否需要离线消息*/
    public static boolean isneedOfflinemsg(Context con){
        // Calls through getSessioffline, so the first call may read settings, and the answer is
        // true only when the cached value is exactly 1.
        if (getSessioffline(con)==1) {
            return true;
        }
        return false;
    }
	/*获取公众号列表*/
    public static final String URL_GET_PUBLIC_NUM_LIST = Host + "SunInterface/getPublicAccount.do?username=%s";
    /*搜索公众号*/
    public static final String URL_GET_PUBLIC_NUM_SEARCH = Host
            + "SunInterface/queryPublicAccount.do?username=%s&queryStr=%s";
    /*获取公众号信息*/
    public static final String URL_GET_PUBLIC_NUM_INFO = Host
            + "SunInterface/getPublicAccountDes.do?publicId=%s&username=%s";
    /*订阅公众号*/
    public static final String URL_GET_PUBLIC_NUM_SUBSCRIBE = Host
            + "SunInterface/subscribePublicAccount.do?publicId=%s&username=%s";

    /*取消订阅公众号*/
    public static final String URL_GET_PUBLIC_NUM_UNSUBSCRIBE = Host
            + "SunInterface/unsubscribePublicAccount.do?publicId=%s&username=%s";

	/*会话列表本地查询接口*/
    public static final String URL_SEARCH_REGISTER = Host
            + "SunInterface/getAllUserInfoList.do?imei=%s&username=%s&queryStr=%s&groupId=%s&version=" + version;
    /*通告助手*/
	/*项目发布列表*/
    public static final String URL_GET_MYPROJECT_HTTP = Host
            + "SunInterface/getMyProjectList.do?";
    /*通讯录*/

    /* 获取全部联系人列表接口*/
    public static final String URL_GET_ALL_CONTACT_LIST_HTTP = Host
            + "SunInterface/getAllUserList.do?";
    /* 获取用户基本信息接口*/
    public static final String URL_GET_MY_INFO = Host
            + "SunInterface/getPersonalInfo.do?";

    /* 获取企业名片信息接口*/
    public static final String URL_GET_COMPANY_CALLING_CARD_HTTP = Host
            + "SunInterface/getCorpInfo.do";
    /* 获取名片个人详情接口*/
    public static final String URL_GET_COMPANY_CALLING_DETAIL = Host
            + "SunInterface/getPersonalInfoV02.do";

	/*修改用户基本信息接口*/
    public static final String URL_GET_CHANGE_INFO = Host
            + "SunInterface/perfectUserInfo.do?";
    /**
     * Current header-image upload target; it takes no query string. The deprecated entry below
     * points at a different path.
     */
    public static final String URL_POST_UPLOAD_HEADER = Host
            + "SunInterface/uploadPersonHeadImgAction.do";
    /**
     * Kept but marked deprecated, so the compiler warns any code that still references it.
     */
    @Deprecated
    public static final String URL_UPLOAD_HEADER = Host
            + "SunInterface/postHeadPic.do";

    /*获取用户工程列表信息*/
    public static final String URL_GET_USER_PROJECT_LIST =Host + "SunInterface/orgform/queryOrgListByEntId.do?";

    /**
     * Base for the broadcast-message endpoints that follow, all under Host's message path.
     */
    public static final String NotificationHost =Host+"SunInterface/msg/";

    /* 查询广播列表*/
    public static final String NOTIFICATION_GET_INBOX_OR_SEARCH_LIST = NotificationHost+"getInbox.do?";

    /* 删除广播消息*/
    public static final String NOTIFICATION_DELETE_MESSAGE = NotificationHost+"deleteMessage.do?userName=%s&msgId=%s&msgStatus=%s";
    
	/*发布广播*/
    public static final String NOTIFICATION_SEND_MESSAGE = NotificationHost+"sendMessage.do?";
    
	/*获取广播未讀數量*/
    public static final String NOTIFICATION_GET_UNREAD_MESSAGE = NotificationHost+"getUnreadNum.do?";
	
	/*广播消息详情*/
    public static final String NOTIFICATION_GET_MESSAGE_CONTENT= NotificationHost+"getMsgContent.do?";


    /*进程文件列表
     */
    public static final String URL_GET_ENTER_PROCESS_FOLD_LIST = CabinetsHost+"queryUnArchiveFileList.do?";
    /*参与人员
     */
    public static final String URL_GET_PARTICIPATION_LIST = CabinetsHost+"queryPartList.do?";
        /*项目图片右侧列表
     */
    public static final String URL_GET_QUERY_PICTURE_LIST = CabinetsHost+"queryProjectPhotoList.do?";

    /*单位照片右侧列表
     */
    public static final String URL_GET_PART_PICTRUE_LIST = CabinetsHost+"queryOrgPhotosList.do?";




    /*工程
     */
    public  static final String URL_GET_SEARCH_CABINETS_PROJECT=CabinetsHost+"queryProject.do?";

    /*文件查询
     */
    public static final String URL_GET_SEARCH_ARCHIVE_DIR_LIST = CabinetsHost+"queryArchiveFileList.do?";

    /*档案项目
     */
    public static final String URL_GET_ARCHIVE_DIR_LIST = CabinetsHost+"queryArchiveDirList.do?";

    /*搜索进程文件
     */
    public static final String URL_GET_SEARCH_PROCESSING_FOLD_LIST = CabinetsHost+"seachUnArchiveFile.do?";

    /*搜索项目图片
     */
    public static final String URL_GET_SEARECH_PICTURE_LIST = CabinetsHost+"searchProjectPhotoList.do?";

    /*日志图片列表
     */
    public static final String URL_GET_WORKLOG_PICTURE_LIST = CabinetsHost+"queryDailyRecordList.do?";

    /*搜索日志图片
     */
    public static final String URL_GET_SEARCH_WORKLOG_PICTURE_LIST = CabinetsHost+"seachDailyRecordList.do?";

    /*文件权限
     */
    public static final String URL_GET_FILE_POWERS = CabinetsHost+"getFilePowers.do?userName=%s&orgId=%s";

    /*云检数据源
     */
    public static final String CLOUD_CHECK_HOST = "http://cxapp.buildcloud.example/creditApp/";

    /* 云检获取模式列表*/
    public static final String URL_GET_CLOUD_CHECK_GET_MODE_LIST = CLOUD_CHECK_HOST+"getModelList.do?";

    /* 云检获取消息*/
    public static final String URL_GET_CLOUD_CHECK_GET_MESSAGE = CLOUD_CHECK_HOST+"getMessageContent.do?";

    /*云检获取专家组 */
    public static final String URL_GET_CLOUD_CHECK_GET_EXPERT_GROUP = CLOUD_CHECK_HOST+"getExpertgroup.do?";

    /*云检分配未打分指标 */
    public static final String URL_GET_CLOUD_CHECK_DISTRIBUTION_UNSCORE_INDICATORS = CLOUD_CHECK_HOST+"allocationNotScored.do?";

    /*云检获取实时还是历史打分的指标列表 */
    public static final String URL_GET_CLOUD_CHECK_LIVESCORE_OR_HISTORYSCORE = CLOUD_CHECK_HOST+"queryHistoryMark.do?";
    /*云检获取项目具体分数 */
    public static final String URL_GET_CLOUD_CHECK_SCORE_ITEM_LIST = CLOUD_CHECK_HOST+"getIndexList.do?";

    /*云检获取项目具体分数详细页面 */
    public static final String URL_GET_CLOUD_CHECK_INDICATORS_DETAIL = CLOUD_CHECK_HOST+"getIndexDetails.do?";

    /*云检退回组员打分指标 */
    public static final String URL_GET_CLOUD_CHECK_RETURN_CREW_SCORE_ITEM = CLOUD_CHECK_HOST+"walkoutsIndex.do?";

    /*云检添加反馈*/
    public static final String URL_GET_CLOUD_CHECK_SAVE_RELATIONSHIP = CLOUD_CHECK_HOST+"saveNexus.do?";

     /*云检专家库*/
    public static final String URL_GET_CLOUD_CHECK_SEARCH_EXPERT_LIBRARY_EXPERT = CLOUD_CHECK_HOST+"searchExpert.do?";

    /*云检获取用户所有的项目*/
    public static final String URL_GET_CLOUD_CHECK_SEARCH_PROJECT = CLOUD_CHECK_HOST+"seachprojectByName.do?";

    /*云检获取用户所有的项目和人员*/
    public static final String URL_GET_CLOUD_CHECK_SEARCH_PROJECT_AND_PEOPLE = CLOUD_CHECK_HOST+"getProjectAndPersons.do?";

    /*云检删除项目专家反馈*/
    public static final String URL_CLOUD_CHECK_REMOVE_VERIFY_ITEM = CLOUD_CHECK_HOST+"deleteAddReform.do";




    /*云检保存该列表分数 */
    public static final String URL_GET_CLOUD_CHECK_SAVE_SCORE_INDICATORS = CLOUD_CHECK_HOST+"saveIndex.do?";

    /*云检看到项目具体的 */
    public static final String URL_GET_CLOUD_CHECK_LOOK_PEOJECR_DETAIL = CLOUD_CHECK_HOST+"getProjectDetail.do?";
    /*云检看到项目反馈回复修改的 */
    public static final String URL_GET_CLOUD_CHECK_QUERY_PROJECT_REPLY_MODIFY_INFO = CLOUD_CHECK_HOST+"queryReplyModify.do?";
    /*云检获取未打分专家列表 */
    public static final String URL_GET_CLOUD_CHECK_UNSCORE_EXPERT_LIST = CLOUD_CHECK_HOST+"geNoGradePersonList.do?";
        /*云检更改人员验收状态 */
    public static final String URL_GET_CLOUD_CHECK_CHANGE_ACCEPT_STATE = CLOUD_CHECK_HOST+"updateIsAcceptance.do?";
        /*云检提交当前整改 回复 */
    public static final String URL_GET_CLOUD_CHECK_RECTIFICATION_REPLY = CLOUD_CHECK_HOST+"doModifyReply.do?";
        /*云检更改整改反馈状态 */
    public static final String URL_GET_CLOUD_CHECK_CHANGE_MESSAGE_OBJECTION = CLOUD_CHECK_HOST+"updateObjectionState.do?";
        /*云检查询某个项目 */
    public static final String URL_GET_CLOUD_CHECK_QUERY_PROJECT_INFO = CLOUD_CHECK_HOST+"queryObjectInfo.do?";


        /*云检获取标识 */
    public static final String URL_GET_CLOUD_CHECK_IS_EXPERT_GROUP_LEADER = CLOUD_CHECK_HOST+"getGroupLeader.do?";

        /*云检获取专家打分列表 */
    public static final String URL_GET_CLOUD_CHECK_SHOW_FIRST_INDEX_SECOND_INDEX_EXPERT_LIST = CLOUD_CHECK_HOST+"getMarkingDetail.do?";

        /* 云检获取全部指标的列表查看权限的用户*/
    public static final String URL_GET_CLOUD_CHECK_QUERY_GROUP_USERS = CLOUD_CHECK_HOST+"queryGroupUsers.do";

        /*云检获取常用语 */
    public static final String URL_GET_CLOUD_CHECK_PHRASEBOOK_LIST = CLOUD_CHECK_HOST+"queryCommonLangList.do";


    /*云检专家提交打分记录　*/
    public static final String URL_GET_CLOUD_CHECK_EXPERT_COMMIT_SCORE_RECORD = CLOUD_CHECK_HOST+"submitMyExpert.do?";

        /*云检专家组长提交所有指标 */
    public static final String URL_GET_CLOUD_CHECK_EXPERT_LEADER_COMMIT_ALL_INDICATORS = CLOUD_CHECK_HOST+"submitAllIndex.do?";

        /*云检专家组长查看专家组其他专家提交的专家记录 */
    public static final String URL_GET_CLOUD_CHECK_EXPERT_LEADER_LOOK_OTHER_PEOPLE_SCORE_RECORD = CLOUD_CHECK_HOST+"getChakeExpert.do?";

        /*云检专家组长查看评分汇总*/
    public static final String URL_GET_CLOUD_CHECK_EXPERT_LEADER_LOOK_SCORE_COLLECT = CLOUD_CHECK_HOST+"getMarkingCollect.do?";


    /*云检专家组长取消评分 */
    public static final String URL_GET_CLOUD_CHECK_CANCEL_SCORE = CLOUD_CHECK_HOST+"cancelMarking.do?";

    /*云检专家组长面板页面：专家组长推选专家*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_SAVE_EXPERT_GROUP_CONTROLLER = CLOUD_CHECK_HOST+"saveExpertGroupController.do?";

    /*云检专家组长获取用户专家模式列表*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_EXPERT_MODEL_CONTROLLER = CLOUD_CHECK_HOST+"getExpertModelController.do?";

    /*云检专家组长查看专家组指标列表*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_EXPERT_INDEX_LIST_CONTROLLER = CLOUD_CHECK_HOST+"getExpertIndexListController.do?";


    /*云检专家组项目moxing查看*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_MODEL_INDEX_LIST_CONTROLLER = CLOUD_CHECK_HOST+"getModleIndexListController.do?";

    /*云检专家组长查看用户指标*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_DEPLOY_INDEX_EXPERT_CONTOROLLER = CLOUD_CHECK_HOST+"deployIndexExpertController.do?";

    /*云检专家组长分配指标*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_ALLOCATE_INDEX_CONTROLLER = CLOUD_CHECK_HOST+"allocateIndexController.do?";

    /*云检专家组长组长查看专家组列表*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_EXPERT_GROUP_LIST_CONTROLLER = CLOUD_CHECK_HOST+"getExpertGroupListController.do?";

    /*云检专家组长获取专家组详情*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_EXPERT_GROUP_DETAIL_CONTROLLER = CLOUD_CHECK_HOST+"getExpertGroupDetailController.do?";

    /*云检专家组长删除专家组*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_DEL_GROUP_CONTROLLER = CLOUD_CHECK_HOST+"delGroupController.do?";

    /*云检专家组长面板页面：查看是否可专家组长权限controller*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_ISDISABLE_GROUP_CONTROLLER = CLOUD_CHECK_HOST+"isDisableGroupController.do?";

    /*云检专家组长面板页面：查看监督权限*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_GET_MANAGE_POWER_CONTROLLER = CLOUD_CHECK_HOST+"getManagePowerController.do?";

/*云检专家组长面板页面：获取检查类型列表*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_GET_CHECK_TYPE_LIST_CONTROLLER = CLOUD_CHECK_HOST+"getCheckTypeListController.do?";

    /*云检专家组长面板页面：获取专家组模式列表*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_GROUP_MODEL_LIST_CONTROLLER = CLOUD_CHECK_HOST+"getGroupModelListController.do?";

    /*云检专家组长面板页面：更新专家组信息*/
    public static final String URL_GET_CLOUD_CHECK_PANEL_UPDATE_EXPERT_GROUP_INFO_CONTROLLER = CLOUD_CHECK_HOST+"updateExpertGroupInfoController.do?";

      /*获取用户所属评价单位*/
    public static final String URL_GET_CLOUD_CHECK_USER_EVALUATION_COMPANY = CLOUD_CHECK_HOST+"getUserOwnCompany.do?";

    /*获取人员资质详情*/
    public static final String URL_GET_CLOUD_CHECK_QUALIFICATION_OBTAIN_PEOPLE_DETAIL = CLOUD_CHECK_HOST+"getPersonAptitudeInfo.do?";
    /*获取企业资质详情*/
    public static final String URL_GET_CLOUD_CHECK_QUALIFICATION_OBTAIN_PROJECT_DETAIL = CLOUD_CHECK_HOST+"getCompanyAptitudeInfo.do?";

/*资质查询人员*/
    public static final String URL_GET_CLOUD_CHECK_QUALIFICATION_SEARCH_USER_INFO = CLOUD_CHECK_HOST+"seachPersonInfo.do?";

    /*资质查询企业*/
    public static final String URL_GET_CLOUD_CHECK_QUALIFICATION_SEARCH_PROJECT = CLOUD_CHECK_HOST+"seachCompanyInfo.do?";

    /*资料中心查询用户上传文件*/
    public static final String URL_GET_IDOL_CENTER_QUERY_USER_UPLOAD_CONTOLLER = "http://if.buildcloud.example//serverInterface/queryUserUploadContoller.do?";

    //资料中心查询上下级文件目录
    public static final String URL_GET_IDOL_CENTER_GET_FILE_DIRECTORY_CONTOLLER = "http://if.buildcloud.example//serverInterface/getFileDirectoryContoller.do?";
    //获取资料中心文件目录一级名称
    public static final String URL_GET_IDOL_CENTER_GET_FIRST_TYPE_CONTOLLER = "http://if.buildcloud.example//serverInterface/getFirstTypeContoller.do?";

    /*获取项目动态的url*/
    public static final String URL_GET_PROJECT_NEWS_DETAIL_URL = Host +"SunInterface/ty/getNewsDetails.do?";

    /*项目动态根据条件搜索的url*/
    public static final String URL_GET_SEARCH_PROJECT_NEWS = Host +"SunInterface/ty/queryProjectNews.do?";

    /*获取省市项目的url*/
    public static final String URL_GET_PROVINCE_CITY_PROJECT = Host +"SunInterface/ty/getPreview.do?username=%s&entId=%s";

    /*获取查询项目进度的url*/
    public static final String URL_GET_SEARCH_PROJECT_PROGRESS = Host +"SunInterface/ty/queryProjectProgress.do?";

    /*查询项目地区*/
    public static final String URL_GET_SEARCH_AREA = Host +"SunInterface/ty/queryDistrict.do?cityId=%s";
    /*查询项目 */
    public static final String URL_GET_SEARCH_PROJECT = Host +"SunInterface/ty/queryProject.do?";
    /*查询项目详情*/
    public static final String URL_GET_SEARCH_PROJECT_DETAIL = Host +"SunInterface/ty/getProjectDtl.do?";

    /*查询项目的公司与人员*/
    public static final String URL_GET_SEARCH_COMPANY_PEOPLE = Host +"SunInterface/ty/queryProjectUsers.do?";

    /*查询工程承接完成情况*/
    public static final String URL_GET_SEARCH_PROJECT_RECEIVE_MONEY = Host +"SunInterface/ty/queryProjectReceipts.do?";

    /*法规天眼   查询个人信息*/
    public static final String URL_GET_STUFF_INFO_FROM_SKY_EYE = Host + "SunInterface/ty/queryUserJobDeatils.do?username=%s";

    /*每日资讯的链接*/
    public static final String MEI_RI_ZI_XUN = "http://www.buildcloud.example/news/mrzx/index.shtml";
    /*法规库查询*/
    public static final String URL_GET_SUPERVISOR_HTTP = Host + "SunInterface/getWikiPedia.do?";
    /*法规库查询*/
    public static final String URL_GET_SUPERVISOR_DETAIL_HTTP  = Host + "SunInterface/getWikiPedia.do?";

    /* 获取邮件列表接俁 */
    public static final String URL_GET_EMAILLIST_HTTP = Host
            + "SunInterface/getMailList.do?";
    /* 邮件相关账号删除接俁 */
    public static final String URL_GET_EMAIL_RELATION_DEL_HTTP = Host
            + "SunInterface/removeRelationMail.do?";
    /* 邮件相关账号查询接俁 */
    public static final String URL_GET_EMAILADDRESSLIST_HTTP = Host
            + "SunInterface/getRelationMailList.do?";
    /* 邮件详情查询接俁 */
    public static final String URL_GET_EMAILINFO_HTTP = Host
            + "SunInterface/getMailInfo.do?";
    /* 邮件删除接俁 */
    public static final String URL_POST_EMAILDEL_HTTP = Host
            + "SunInterface/delMail.do?";
    /* 邮件回复接俁 */
    public static final String URL_POST_EMAILREPLY_HTTP = Host
            + "SunInterface/sendMail.do";
    /* 邮件转发接俁 */
    public static final String URL_POST_EMAILFORWARD_HTTP = Host
            + "SunInterface/forwardMail.do";
    /* 邮件相关账号添加接俁 */
    public static final String URL_GET_EMAILADDRESSADD_HTTP = Host
            + "SunInterface/addRelationMail.do?";


    /*每日资讯查询*/
    public static final String URL_GET_EVREYDAYNEWSINFOMATION_HTTP = Host + "SunInterface/getDailyInformation.do?";


    /**
     * A bare query string with no host, in this order: imei, username, id, participator, code,
     * version, gtype. Unlike most entries, version is a placeholder here rather than concatenated
     * in, so the caller must pass it.
     */
    public static final String PARAMS_ADD_GROUP_USER = "imei=%s&username=%s&id=%s&participator=%s&code=%s&version=%s&gtype=%s";

    /**
     * Ends with "?" and is built on Host under the same "ty" path as MyHost, so the caller
     * supplies every parameter.
     */
    public static final String URL_GET_USER_COMPANY_LIST = Host + "SunInterface/ty/getMyEnts.do?";

    /**
     * Placeholders in order: imei, username, groupId, code. The version value is fixed in between,
     * so code is the last argument even though it comes after version in the URL.
     */
    public static final String URL_GET_GROUP_NOTICE_LIST = Host + "SunInterface/getGroupNoticeList.do?imei=%s&username=%s&groupId=%s&version=" + version + "&code=%s";
    /**
     * Same layout as the notice list, with noticeid in place of groupId: imei, username, noticeid,
     * then code after the fixed version.
     */
    public static final String URL_GET_GROUP_NOTICE_DEL = Host + "SunInterface/deleteGroupNotice.do?imei=%s&username=%s&noticeid=%s&version=" + version + "&code=%s";
    /**
     * Seven placeholders (imei, username, groupId, manager, title, content, publicTime), then the
     * fixed version, then code. Title and content go into the query unchanged, so they must
     * already be URL-encoded.
     */
    public static final String URL_GET_GROUP_NOTICE_CREATE = Host + "SunInterface/addGroupNotice.do?imei=%s&username=%s&groupId=%s&manager=%s&title=%s&content=%s&publicTime=%s&version=" + version + "&code=%s";

    /**
     * Placeholders in order: imei, miniImg, groupId. The version is appended last as a literal.
     */
    public static final String URL_GET_GROUP_LOGO = Host + "SunInterface/getGroupHeadPic.do?imei=%s&miniImg=%s&groupId=%s&version="+version;
    /**
     * Placeholders in order: gid, disGroupId, pageIndex. No version or credentials are included.
     */
    public static final String URL_GET_IM_DISCUSS_MEMBERS_ADD_HTTP = Host + "SunInterface/getCreateDiscussionGroupMembers.do?gid=%s&disGroupId=%s&pageIndex=%s";


    /*** 获取文件夹信息 */
    public static final String URL_GET_FOLDER_INFO_HTTP = Host
            + "SunInterface/getChatFileName.do?guid=%s";

    /* 生成讨论组头像 */
    public static final String URL_GET_DISCUSS_LOGO_CREATE = Host + "SunInterface/generateDiscussHeadPic.do?imei=%s&groupId=%s&version="+version;


    /**
     * Fragment-upload endpoint whose path contains "App". A second fragment endpoint, without that
     * segment, appears further down.
     */
    public static final String URL_REQUEST_UPLOAD_FRAGMENT_HTTP = Host +
            "SunInterface/doChatFileFragmentAppAction.do";

    public static final String URL_NEWGETHEADPIC = "";


    /**
     * Placeholders in order: username, queryStr, companyId, type. queryStr is inserted raw and
     * needs encoding by the caller.
     */
    public static final String URL_SEARCH_STAFF_HTTP = Host + "SunInterface/queryUserByName.do?username=%s&queryStr=%s&companyId=%s&type=%s";

    /*android上传*/
    public static final String URL_UPLOAD_FRAGMENT_HTTP = Host +
            "SunInterface/doChatFileFragmentAction.do";
    /*上传图片*/
    public static final String URL_UPLOAD_PHOTO_HTTP = Host
            + "SunInterface/uploadChatFileAction.do";
    /**
     * Photo upload for the diary, on Host rather than Host_WORKLOG, unlike the work-log endpoints
     * that follow.
     */
    public static final String URL_UPLOAD_WORKLOG_HTTP = Host
            + "SunInterface/uploadDairyPicFileAction.do";

    /*上传图片*/
    public static final String URL_UPLOAD_CONSTRUCTION_HTTP = Host
            + "SunInterface/uploadPicFileAction.do";

    /*获取工程图片*/
    public static final String CONSTRUCTION_TAKE_PICTURE_GET_PROJECT_PICTURE = Host
            + "SunInterface/getProjectPic.do?";

    /*上传文件*/
    public static final String URL_UPLOAD_SHAREFILE_HTTP = Host
            + "SunInterface/uploadshareFileAction.do";

    /**
     * The work-log group on Host_WORKLOG starts here. Each entry ends with "?", so the caller
     * supplies the whole query.
     */
    public static final String URL_GET_WORKLOG_PHOTO_HTTP = Host_WORKLOG
            + "serverInterface/getDiaryPhoto.do?";

    /**
     * Deletes a diary entry; the photo deletion has its own endpoint further down.
     */
    public static final String URL_GET_WORKLOG_DELETEWORK_HTTP = Host_WORKLOG
            + "serverInterface/deleteDiary.do?";


    /**
     * Adds a photo to a diary. A different path on the same host, handled by the saveDiaryPhoto
     * endpoint near the top, saves photo descriptions.
     */
    public static final String URL_GET_WORKLOG_ADD_PHOTO_HTTP = Host_WORKLOG
            + "serverInterface/uploadDiaryPhoto.do?";

    /**
     * Deletes one diary photo and leaves the diary entry itself in place.
     */
    public static final String URL_GET_WORKLOG_DELETEPHOTO_HTTP = Host_WORKLOG
            + "serverInterface/deleteDiaryPhoto.do?";

    /**
     * Returns organization users for the work-log screens on the work-log host.
     */
    public static final String URL_GET_WORKLOG_ORG_HTTP = Host_WORKLOG
            + "serverInterface/getOrgUsers.do?";

    /**
     * Saving and adding a diary use separate paths, so a caller has to pick the right one.
     */
    public static final String URL_GET_WORKLOG_SAVEWORK_HTTP = Host_WORKLOG
            + "serverInterface/saveDiary.do?";
    /**
     * Adds a new diary entry, as opposed to saving an existing one through the endpoint above.
     */
    public static final String URL_GET_WORKLOG_ADDWORK_HTTP = Host_WORKLOG
            + "serverInterface/addDiary.do?";

    /**
     * Checks the diary deadline. Like the others it expects a caller-built query after "?".
     */
    public static final String URL_GET_WORKLOG_DEADLINE_HTTP = Host_WORKLOG
            + "serverInterface/checkDiaryDeadline.do?";


    /**
     * Adds a site photo description on the work-log host, under a path unlike the diary photo
     * ones.
     */
    public static final String URL_UPLOAD_SITE_PHOTO_DESC_HTTP = Host_WORKLOG
            + "serverInterface/addPicture.do?";
    /**
     * Ends without "?", so parameters are expected in a request body, as the POST in the name
     * suggests.
     */
    public static final String URL_POST_GETWORKLOG_HTTP = Host_WORKLOG
            + "serverInterface/getDiary.do";

    /**
     * Placeholders in order: username, t. t is a timestamp value that the caller supplies.
     */
    public static final String URL_GET_PERSON_TIMESTAMP_HTTP = Host_WORKLOG
            + "serverInterface/getAlluserlist.do?username=%s&t=%s";
    /**
     * Same two placeholders as the person list (username, t), for the organization list instead of
     * users.
     */
    public static final String URL_GET_PROJECT_TIMESTAMP_HTTP = Host_WORKLOG
            + "serverInterface/getOrganizationlist.do?username=%s&t=%s";

    /**
     * Standalone base host for attendance; no endpoint in this class is built from it.
     */
    public static final String WORK_ATTENDACE="http://kq.buildcloud.example/";
}
