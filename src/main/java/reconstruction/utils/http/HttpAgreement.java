/*
 * Central table of server endpoints plus stateless request helpers. URL templates are built from a
 * few base hosts, and the login-bound ones append the client version. getCode hashes device and
 * user identity into the value that fills the code placeholder. isConnect reports whether the
 * device is online, and CustomHttpUtils uses it to choose between the network and the local
 * database.
 */
package reconstruction.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garratia.mytools.Agreement;
import com.garratia.util.MD5;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.SPAgreement;

public class HttpAgreement {

    /** openfire根域名*/
    public static final String OPENFIRE_ROOT_URL = "http://clusternode.corp.example/ClusterNode/servlet/assignLoginIpServlet";

    public static final String HEAD_URL = "http://file.corp.example/";
    public static final String SERVER_HOST = "http://cs.corp.example:9999/csc/";

    /**请求成功状态码*/
    public final static int HTTPCLIENT_SUCCESS = 200;

    /**
     * version and the hosts are compile-time constants, so every URL built from them is also a
     * constant inlined into callers; changing them means recompiling those callers too.
     */
    public static final String version = "1.10.2.10.0";

    /**服务器请求域名*/
    public static String IM_HOST = Agreement.IM_HOST;
    /**服务器IP*/
    public static String IM_IP = Agreement.IM_IP;
    /**
     * Most interface templates below start with Host; the worklog ones start with Host_WORKLOG.
     */
    public static final String Host = "http://ims.corp.example/";
    public static final String Host_WORKLOG = "http://if.corp.example/";
    /**
     * Each %s is positional, so when filled with String.format the arguments must follow the order
     * of the query keys; version is appended as fixed text after them.
     */
    public static final String URL_VERIFICATION_MOBILE_HTTP 	= Host + "SunInterface/getForgetPwd.do?imei=%s&username=%s&code=%s&type=%s&version="+version;
    /**
     * The session id sits as a path parameter before the query string, so it is the first
     * argument, ahead of imei.
     */
    public static final String URL_forgetcode_HTTP = Host + "SunInterface/getAuthCode.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&code=%s&type=%s&version="+version;
    public static final String URL_RESET_PASSWORD_HTTP 	= Host + "SunInterface/getResetPwd.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&np=%s&code=%s&version="+version;//用户名+验证码+密码+校验码
    public static final String URL_GET_LOGIN_VALIDATE_CODE_PIC_URL = Host + "SunInterface/getRandomImg.do?w=%s&h=%s&username=%s";//获取验证码图片
    /**
     * Eight placeholders, starting with the session id; tokenid is fixed at 0 in the text and
     * takes no argument.
     */
    public static final String URL_REGIST_HTTP 			= Host + "SunInterface/userRegister.do;jsessionid=%s?imei=%s&mobile=%s&name=%s&tokenid=0&code=%s&pwd=%s&name_group=%s&vericode=%s&version="+version;//注册
    /**
     * Ends with a question mark and has no placeholders, so the caller appends the whole query
     * string; the same holds for the other templates ending in a question mark.
     */
    public static final String URL_LOGIN_HTTP	 		= Host + "SunInterface/getLoginV02.do?";
    public static final String URL_FIX_PASS_HTTP 		= Host + "SunInterface/getSetPwd.do?imei=%s&username=%s&pwd=%s&np=%s&code=%s&version="+version;
    /**
     * Worklog endpoints on Host_WORKLOG use the key userName rather than username, and most of
     * them omit the version.
     */
    public static final String URL_GET_WORKLOG_ORG_HTTP = Host_WORKLOG +"serverInterface/getJournalOrg.do?userName=%s";
    /**
     * version sits before code here rather than last, so code is still the third argument, after
     * imei and username.
     */
    public static final String URL_GET_SESSION_ORG_HTTP		= Host + "SunInterface/getglist.do?imei=%s&username=%s&version="+version+"&code=%s";
    public static final String URL_GET_IM_GROUP_LIST_HTTP		= Host + "SunInterface/getMyGroupInfo.do?imei=%s&username=%s&gtype=%s&code=%s&version="+version;
    public static final String URL_GET_IM_GROUP_HIDDEN_LIST_HTTP = Host + "SunInterface/getHiddenGroupList.do?imei=%s&username=%s&version="+version+"&code=%s";
    /**
     * Paged listing: page is the last of six placeholders, after imei, username, code, type and
     * companyId.
     */
    public static final String URL_GET_STAFF_HTTP 		= Host + "SunInterface/getAllUserListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&page=%s&version="+version;
    public static final String URL_SEARCH_STAFF_HTTP 	= Host + "SunInterface/queryUserByName.do?username=%s&queryStr=%s&companyId=%s&type=%s";
    public static final String URL_GET_ADDRESS_BOOK_HTTP= Host + "SunInterface/getOrganizationListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&version="+version;
    public static final String URL_GET_WORKLOG_LOG_TYPE = Host_WORKLOG + "serverInterface/getJournalClassify.do?userName=%s&orgId=%s";
    public static final String URL_GET_WORKLOG_DEADLINE_HTTP = Host_WORKLOG + "serverInterface/checkDiaryDeadline.do?date=%s&orgId=%s";
    public static final String URL_GET_CONSTRUCTION_TEMPLATE_HTTP	= Host_WORKLOG + "serverInterface/toAddOrUpdateDiaryContentInType1.do";
    public static final String URL_ADD_CONSTRUCTION_CONTENT_HTTP	= Host_WORKLOG + "serverInterface/doAddOrUpdateDiaryContentInType1.do";
    public static final String URL_GET_CONSTRUCTION_CONTENT_LIST_HTTP = Host_WORKLOG + "serverInterface/getDiaryContentListInType1.do";
    public static final String URL_DELETE_CONSTRUCTION_CONTENT_HTTP	= Host_WORKLOG + "serverInterface/delDiaryItemInType1.do";
    public static final String URL_GET_MYPROJECT_HTTP 		= Host + "SunInterface/getMyProjectList.do?imei=%s&username=%s&code=%s&version="+version;
    public static final String URL_GET_CONTACT_HEADER 		= Host + "SunInterface/getHeadPic.do?imei=%s&username=%s&id=%s&miniImg=%s&version="+version;
    public static final String URL_GET_MY_INFO	 		= Host + "SunInterface/getPersonalInfo.do?imei=%s&username=%s&id=%s&code=%s&version="+version;
    public static final String URL_GET_GROUP_LOGO	 = Host + "SunInterface/getGroupHeadPic.do?imei=%s&miniImg=%s&groupId=%s&version="+version;
    /**
     * Takes only the username, with no code or version.
     */
    public static final String URL_GET_PUBLIC_NUM_LIST	 = Host + "SunInterface/getPublicAccount.do?username=%s";
    public static final String URL_GET_APP__DOWNLOAD_URL 	= Host + "SunInterface/getUpgrade.do?imei=%s&username=%s&version="+version;
    public static final String URL_ADVERTISING_HTTP 		= Host + "SunInterface/getIndexAd.do?imei=%s&username=%s&code=%s&version="+version;
    public static final String URL_CHANGE_INFO			= Host + "SunInterface/perfectUserInfo.do?";
    public static final String URL_REQUEST_UPLOAD_FRAGMENT_HTTP = Host + "SunInterface/doChatFileFragmentAppAction.do";
    public static final String URL_UPDATE_PHOTO_DES		= Host_WORKLOG + "serverInterface/saveDiaryPhoto.do?";
    public static final String URL_ERROR_REPORT_HTTP 	= Host + "SunInterface/saveErrorReport.do?";
    public static final String URL_UPLOAD_HEADER			= Host + "SunInterface/uploadPersonHeadImgAction.do";
    /**上传分片文件*/
    public static final String URL_UPLOAD_FRAGMENT_HTTP = Host + "SunInterface/doChatFileFragmentAction.do";
    public static final String URL_UPLOAD_THUMBNAIL_HTTP	= Host + "SunInterface/uploadDairyPicFileAction.do";
    public static final String URL_WORKLOG_DELETEPHOTO_HTTP	= Host_WORKLOG + "serverInterface/deleteDiaryPhoto.do?photoId=%s";
    public static final String URL_POST_GETWORKLOG_TYPE_HTTP	= Host_WORKLOG + "serverInterface/getDiaryV02.do";
    public static final String URL_POST_GETWORKLOG_LIST_HTTP	= Host_WORKLOG + "serverInterface/getDiaryContentList.do";
    public final static String URL_GET_WORKLOG_PHOTO_HTTP = Host_WORKLOG + "serverInterface/getDiaryPhoto.do?";
    public static final String URL_POST_WORKLOG_DELETEWORK_HTTP	= Host_WORKLOG + "serverInterface/deleteDiary.do?";
    /**
     * Keys run orgId, userName, date, typeId, while URL_DIARY_ON_AND_OFF runs orgId, date,
     * userName, so check the argument order for each template.
     */
    public static final String URL_GET_WORKLOG_CONTENT	= Host_WORKLOG + "serverInterface/getJournalDetail.do?orgId=%s&userName=%s&date=%s&typeId=%s";
    public static final String URL_WORKLOG_ADDWORK_HTTP= Host_WORKLOG + "serverInterface/addDiary.do?";
    public static final String URL_WORKLOG_EDIT_HTTP = Host_WORKLOG + "serverInterface/saveDiary.do?";
    public static final String URL_UPLOAD_WORKLOG_PHOTO_HTTP = Host_WORKLOG + "serverInterface/uploadDiaryPhoto.do?";
    public static final String URL_GET_WORKLOG_GUIDE_HTTP = Host + "SunInterface/getDiaryPoint.do?userName=%s&classifyId=%s";
    /**
     * Built from its own full address instead of Host or Host_WORKLOG, so changing those does not
     * move it; the same goes for BUSINESS_CARD_HOLDER and APP_DOWNLOAD_URL.
     */
    public static final String URL_GET_WORKLOG_TEMPLATE = "http://jg.corp.example/formLog/orgDailyRecordDetail?orgId=%s&dailyTypeId=%s&orgDailyRecordDate=%s";
    public static final String BUSINESS_CARD_HOLDER = "http://qy.corp.example/compCardApp/favoritesIndex?userName=%s";

    /**
     * Unlike most worklog templates, this one does append the version.
     */
    public static final String URL_GET_WORKLOG_ORG_USERS_HTTP = Host_WORKLOG + "serverInterface/getOrgUsers.do?code=%s&userName=%s&version="+version;
    public static final String URL_DIARY_ON_AND_OFF = Host_WORKLOG +"serverInterface/getDiaryTypeClassify.do?orgId=%s&date=%s&userName=%s";

    public static final String APP_DOWNLOAD_URL = "http://download.corp.example/app?type=android";

    /** 是否需要预览*/
    public static boolean isArtwork = false;

    /**
     * @param context
     * @param membershipNum 用户名
     * @param passWord 密码
     * @return 加密之后的code
     * @see getCode加密格式 MD5("imei="+imei+"&username="+username+"&pwd="+pwd)
     */
    public static String getCode(Context context, String membershipNum,
                                 String passWord) {
        // The input is built as imei, username and password in this fixed order and then hashed,
        // so any change of order or separators gives a different digest; a null part becomes the
        // text null.
        String code="imei="+DeviceUtils.getImei(context)+"&username="+membershipNum+"&pwd="+passWord;
        return MD5.getMD5(code);
    }

    /**
     * 计算code
     * @param context
     * @return
     */
    public static String getCode(Context context) {
        // Same scheme without the password, using the username held by SPAgreement, so the result
        // follows whatever username is stored there.
        String code="imei="+DeviceUtils.getImei(context)+"&username="+SPAgreement.getInstance(context).getMembershipNum();
        return MD5.getMD5(code);
    }

    /**
     * 是否联网
     *
     * @return
     */
    public static boolean isConnect(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        try {
            // A null context returns false, which in CustomHttpUtils sends the request to the
            // local database instead of the network.
            if(context == null){
                return false;
            }
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // When getSystemService returns null, the method falls through to false.
            if (connectivity != null) {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, which also ends in
                // false.
                if (info != null && info.isConnected()) {
                    // 判断当前网络是否已经连接
                    if (info.getState() == NetworkInfo.State.CONNECTED
                            && info.isAvailable()) {
                        // True only if the state is CONNECTED and the network is available on top
                        // of isConnected; failing any check leaves the result false.
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and treated as offline.
            e.printStackTrace();
        }
        return false;
    }
}
