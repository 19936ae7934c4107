/*
 * Builds and sends the business card screens' server requests. Each public request method fills a
 * URL template or a set of POST body fields and hands it to the shared CustomHttpUtils, together
 * with the one CallBack and an integer request code. Every reply goes to that same callback, so
 * the code is how the receiver tells replies apart, and several methods reuse one code. Values
 * placed in URL queries go through encode first. The two upload methods go through the
 * UploadFragmentUtil singleton instead and report to the callback themselves.
 */
package reconstruction.controller.main.index.business_card.utils;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import reconstruction.controller.main.index.business_card.model.PersonalInfoBean;
import reconstruction.utils.FileUtils;
import reconstruction.utils.StringUtils;
import reconstruction.utils.bitmap.BitmapUtil;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.utils.http.HttpAgreement;
import reconstruction.utils.http.UploadFragmentUtil;

/**
 * 名片夹网络请求工具
 */

public class HttpUtils {

    /**
     * Used to obtain the upload helper and to show the upload result toasts.
     */
    private Context context;
    private CustomHttpUtils<String> httpUtils;
    /**
     * Receives every reply from this object; the request code sent with each call tells which
     * request a reply answers.
     */
    private CallBack<String> callBack;

    public HttpUtils(Context context, CustomHttpUtils<String> httpUtils, CallBack<String> callBack) {
        this.context = context;
        this.httpUtils = httpUtils;
        // setRefresh(true) changes the passed-in instance, so any other holder of the same object
        // sees the change too.
        this.httpUtils.setRefresh(true);
        this.callBack = callBack;
    }

    /**
     * URL-encodes one query value as UTF-8, so a space becomes + and & or = cannot split the
     * query, e.g. "a b&c" becomes a+b%26c. Null is returned unchanged, and %s then formats it as
     * the text null. UTF-8 is always supported by Java, so the catch only wraps a checked
     * exception.
     */
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 获取个人所有资料
     *
     * @param userName     登录用户名
     * @param fromUserName 来源用户名
     */
    private static final int GET_PERSON_INFO = 1200;

    public void getPersonalInfo(String userName, String fromUserName, boolean isScan) {
        // isScan becomes 1 or 0, e.g. ("a b", "c", true) gives
        // userName=a+b&fromUserName=c&isScan=1.
        String url = String.format(Locale.CHINA, BusinessCardAgreement.GET_PERSON_INFO, encode(userName), encode(fromUserName), isScan ? 1 : 0);
        httpUtils.httpGet(url, GET_PERSON_INFO, callBack);
    }

    /**
     * 获取壁纸列表
     */
    public static final int GET_WALLPAPER_LIST = 1201;

    public void getWallpaperList(String userName, int type) {
        String format = "http://api.example/SunInterface/personWallPaper/getWallPaperList.do?userName=%s&type=%s";
        // type is an int, so it goes into the query as is, without encode.
        httpUtils.httpGet(String.format(format, encode(userName), type), GET_WALLPAPER_LIST, callBack);
    }

    /**
     * 更新壁纸
     */
    public static final int UPDATE_WALLPAPER = 1202;

    public void updateWallpaper(String userName, String wallPaperId, String wallPaperUrl, int type) {
        String format = "http://api.example/SunInterface/personWallPaper/doSetPersonWallPaper.do?userName=%s&wallPaperId=%s&wallPaperUrl=%s&type=%s";
        // Values fill the slots in template order: user, wallpaper id, wallpaper URL, type; the
        // URL is encoded so its own : / ? characters stay inside one query value.
        String url = String.format(format, encode(userName), encode(wallPaperId), encode(wallPaperUrl), type);
        httpUtils.httpGet(url, UPDATE_WALLPAPER, callBack);
    }

    public void updateStartPageTemplate(String tempId, String companyId) {
        String format = "http://api.example/SunInterface/entBusCardInfo/doSaveStartUpInfo.do?entId=%s&tempId=%s";
        // The template's first slot is entId, so companyId is passed before tempId even though the
        // method takes them in the other order.
        String url = String.format(format, encode(companyId), encode(tempId));
        // Replies under UPDATE_WALLPAPER, the same code as updateWallpaper and updateHomeTemplate,
        // so the callback cannot tell these three apart by code.
        httpUtils.httpGet(url, UPDATE_WALLPAPER, callBack);
    }

    public void updateHomeTemplate(String tempId, String companyId, String linkAddress) {
        String format = "http://api.example/SunInterface/entBusCardInfo/doSaveindexTemp.do?entId=%s&tempId=%s&linkAddress=%s";
        // linkAddress is encoded as well, so any ? or & inside it stays part of that one value.
        String url = String.format(format, encode(companyId), encode(tempId), encode(linkAddress));
        httpUtils.httpGet(url, UPDATE_WALLPAPER, callBack);
    }

    /**
     * 修改个人信息
     */
    public static final int UPDATE_PERSONAL_INFO = 1203;

    public void updatePersonInfo(PersonalInfoBean infoBean) {
        String url = "http://api.example/SunInterface/updatePersonalInfoV03.do";
        // The fields travel as POST body parameters rather than in the URL, so they do not pass
        // through encode; all ten come straight from the bean's getters.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userName", infoBean.getUserName());
        params.addBodyParameter("position", infoBean.getPosition());
        params.addBodyParameter("companyName", infoBean.getCompanyName());
        params.addBodyParameter("description", infoBean.getDescription());
        params.addBodyParameter("realName", infoBean.getRealName());
        params.addBodyParameter("telePhone1", infoBean.getTelePhone1());
        params.addBodyParameter("telePhone2", infoBean.getTelePhone2());
        params.addBodyParameter("telePhone3", infoBean.getTelePhone3());
        params.addBodyParameter("email", infoBean.getEmail());
        params.addBodyParameter("fax", infoBean.getFax());
        httpUtils.httpPost(url, params, UPDATE_PERSONAL_INFO, callBack);
    }


    /**
     * 获取企业名片夹列表
     */
    public static final int GET_COMAPNY_CARD_LIST = 1205;

    public void getCompanyBusinessCardList() {
        // Takes the account from the static Agreement.account rather than from a parameter.
        String url = "http://api.example/SunInterface/getMyEntBusCard.do?userName=" + encode(Agreement.account);
        httpUtils.httpGet(url, GET_COMAPNY_CARD_LIST, callBack);
    }

    /**
     * 查询企业
     */
    public static final int SEARCH_COMPANY_CARD = 1206;

    public void searchCompany(String key, int page) {
        String url = "http://api.example/SunInterface/entBusCardInfo/queryEntComPany.do";
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", key);
        // Both fields go in the POST body; page is sent as its decimal text, e.g. 2 becomes "2".
        params.addBodyParameter("page", String.valueOf(page));
        httpUtils.httpPost(url, params, SEARCH_COMPANY_CARD, callBack);
    }

    /**
     * 查询当前用户是否是管理员
     */
    public static final int CHECK_IS_ADMIN = 1207;

    public void checkIsEntBusCardAdmin(String companyId) {
        String url = "http://api.example/SunInterface/entBusCardInfo/doCheckIsEntBusCardAdmin.do?entId=%s&userName=%s";
        // The first slot gets the company id, the second the account from Agreement.account.
        httpUtils.httpGet(String.format(url, encode(companyId), encode(Agreement.account)), CHECK_IS_ADMIN, callBack);
    }

    /**
     * 获取功能导航列表
     */
    public static final int GET_FUNCTION_MODEL_LIST = 1209;

    public void getFunctionModelList(String companyId) {
        String url = "http://api.example/SunInterface/entBusCardInfo/getIndexModelList.do?entId=%s";
        httpUtils.httpGet(String.format(url, encode(companyId)), GET_FUNCTION_MODEL_LIST, callBack);
    }

    /**
     * 保存更新功能导航列表
     */
    public static final int SAVE_FUNCTION_MODEL_LIST = 1210;

    public void saveFunctionModelList(String companyId, String jsonData) {
        String url = "http://api.example/SunInterface/entBusCardInfo/doSaveIndexModelList.do";
        RequestParams params = new RequestParams();
        params.addBodyParameter("entId", companyId);
        // jsonData is sent as text already built by the caller; nothing here checks or builds the
        // JSON.
        params.addBodyParameter("jsonData", jsonData);
        httpUtils.httpPost(url, params, SAVE_FUNCTION_MODEL_LIST, callBack);
    }

    /**
     * 读取企业名片信息
     */
    public static final int GET_BUS_CARD_INFO = 1208;

    public void getEntBusCardInfo(String entId) {
        String url = "http://api.example/SunInterface/entBusCardInfo/getEntBusCardInfo.do?entId=%s&userName=%s";
        httpUtils.httpGet(String.format(url, encode(entId), encode(Agreement.account)), GET_BUS_CARD_INFO, callBack);
    }

    /**
     * 获取启动页模板列表
     */
    public void getStartPageTemplateList(String entId) {
        String format = "http://api.example/SunInterface/entBusCardInfo/getStartUpList.do?entId=%s";
        String url = String.format(format, encode(entId));
        // Uses GET_WALLPAPER_LIST as its request code, as getWallpaperList and getHomeTemplateList
        // do, so the callback receives all three replies under 1201.
        httpUtils.httpGet(url, GET_WALLPAPER_LIST, callBack);
    }

    /**
     * 首页模板列表
     */
    public void getHomeTemplateList(String entId) {
        String format = "http://api.example/SunInterface/entBusCardInfo/getIndexTempList.do?entId=%s";
        String url = String.format(format, encode(entId));
        httpUtils.httpGet(url, GET_WALLPAPER_LIST, callBack);
    }

    public void uploadStartPageTemplate(String localPath, final String companyId) {
        // Sets the static HttpAgreement.isArtwork flag to true before the upload starts; the flag
        // is global, so any other code reading it sees the same value.
        HttpAgreement.isArtwork = true;
        final UploadFragmentUtil uploadFragmentUtil = UploadFragmentUtil.getInstance(context);
        // A fresh UUID names this upload; the same guid is put in the params and passed to
        // requestUploadFragment.
        String guid = StringUtils.getUUID();
        long size = BitmapUtil.getImageSize(true, localPath);
        RequestParams params = new RequestParams();
        params.addBodyParameter("fragmentType", "entBuscardStartIndex");
        params.addBodyParameter("guid", guid);
        params.addBodyParameter("fileType", FileUtils.getFileType(localPath));
        // The declared fragment count is computed from the same size value that is later passed to
        // requestUploadFragment.
        params.addBodyParameter("fragmentCount", String.valueOf(FileUtils.getFragmentCount(size)));
        params.addBodyParameter("entId", companyId);
        uploadFragmentUtil.requestUploadFragment(guid, params, localPath, size, new UploadFragmentUtil.UploadCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Tags the reply with UPLOAD_WALLPAPER before calling onSuccess with a null
                // result, so the listener gets only the code and no server data.
                callBack.setRequestCode(UPLOAD_WALLPAPER);
                callBack.onSuccess(null);
                ToastManager.showShort(context, R.string.upload_success);
            }

            @Override
            public void onFailure() {
                // Failure passes null for both arguments, so the callback gets no error details;
                // the toast is the only message shown.
                callBack.onFailure(null, null);
                ToastManager.showShort(context, R.string.upload_failure);
            }

            // Progress and start events are ignored, so callers get no upload progress.
            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * 上传壁纸
     */
    public static final int UPLOAD_WALLPAPER = 1204;

    /**
     * Same fragment upload as uploadStartPageTemplate, but with fragment type personWallPaperFile,
     * and with the account from Agreement.account and type sent in place of entId.
     */
    public void uploadWallpaper(String localPath, int type) {
        HttpAgreement.isArtwork = true;
        final UploadFragmentUtil uploadFragmentUtil = UploadFragmentUtil.getInstance(context);
        String guid = StringUtils.getUUID();
        long size = BitmapUtil.getImageSize(true, localPath);
        RequestParams params = new RequestParams();
        params.addBodyParameter("fragmentType", "personWallPaperFile");
        params.addBodyParameter("guid", guid);
        params.addBodyParameter("fileType", FileUtils.getFileType(localPath));
        params.addBodyParameter("fragmentCount", String.valueOf(FileUtils.getFragmentCount(size)));
        params.addBodyParameter("userName", Agreement.account);
        params.addBodyParameter("type", String.valueOf(type));
        uploadFragmentUtil.requestUploadFragment(guid, params, localPath, size, new UploadFragmentUtil.UploadCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Success here also reports under 1204 with a null result, so the callback cannot
                // tell this from a start page upload by code.
                callBack.setRequestCode(UPLOAD_WALLPAPER);
                callBack.onSuccess(null);
                ToastManager.showShort(context, R.string.upload_success);
            }

            @Override
            public void onFailure() {
                callBack.onFailure(null, null);
                ToastManager.showShort(context, R.string.upload_failure);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {
            }
        });
    }
}
