/*
 * Issues the app's project-monitoring HTTP requests and turns each JSON reply into beans that it
 * posts to a caller-supplied Handler. Each public request method stores a request code in
 * currentRequest and passes that code to the shared HttpThreadFactory together with this object as
 * the HttpObserve callback. handleEvent switches on the code it receives, parses the reply for
 * that request, and sends one Message whose what is the same code and whose obj is the parsed
 * result. A result of null, or a partly filled bean, means the reply was not 200, had an empty
 * list, or failed to parse.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.mytools.Agreement;
import com.garratia.sun.bean.SkyeyeProjectBean;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.index.eye.SkyEyeGeneralBean;
import com.garratia.sun.module.index.eye.SkyEyeProjectDetailBean;
import com.garratia.sun.module.index.eye.SkyEyeSmallProjectBean;
import com.garratia.sun.module.index.eye.Utility;
import com.garratia.util.DateTool;
import com.garratia.util.JSONUtil;
import com.garratia.util.Tool;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import jsondata.contact.ContactBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HttpObserve for every request it starts, so all replies come back through
 * handleEvent on this one instance.
 */
public class SkyEyeHttp implements HttpObserve {
    Context con;
    Handler mHandler;
    /**
     * Request codes double as the Message.what values sent to mHandler, so they must stay
     * distinct: handleEvent switches on them, and a duplicate would not compile as a case label.
     */
    public static final int TO_GET_USER_COMPANY_LIST = 13140;           // 用户关联的公司
    public static final int TO_GET_PROVINCE_CITY_PROJECT_LIST = 13141; // 获取所有的省-市-项目列表
    public static final int TO_PROJECT_PROGRESS_LIST = 13142;           // 项目进度列表
    public static final int TO_PROJECT_RCEIVE_MONEY_LIST = 13143;       // 项目收款列表
    public static final int TO_COMPANY_PEOPLE_LIST = 13144;             // 公司人员列表
    public static final int TO_PROJECT_NEWS_LIST = 13145;               // 项目动态列表
    public static final int TO_PROJECT_DETAIL_INFO_LIST = 13146;        // 项目基本信息
    public static final int TO_Query_AREA_INFO_LIST = 13147;            // 根据城市id返回区域列表
    public static final int TO_PROJECT_SEARCH_LIST = 13148;             // 查询城市列表条件Http
    public static final int TO_SEARCH_PROJECT_LIST = 13149;             // 搜索列表http并返回搜索项目列表
    public static final int TO_GET_OWNER_EVALUATION_LIST = 131410;      // 业主评价列表
    public static final int TO_GET_PROJECT_RISK_LIST = 131411;          // 项目风险列表
    public static final int TO_GET_PROJECT_NEWS_DETAIL_URL = 131412;        // 项目动态详细链接

    /**
     * Obtained from HttpThreadFactory.getInstance with the same Context the class uses for the
     * account name and for the detail-page Toast.
     */
    private HttpThreadFactory httpFactory = null;
    /**
     * Written by each request method just before it is passed to the factory; handleEvent
     * dispatches on its what argument and never reads this field.
     */
    private int currentRequest = -1;

    /**
     * The Handler must be non-null, because every successful reply path calls mHandler.sendMessage
     * or obtainMessage on it.
     */
    public SkyEyeHttp(Context _con, Handler _mHandler) {
        con = _con;
        mHandler = _mHandler;
        httpFactory = HttpThreadFactory.getInstance(con);
    }

    /**
     * Asks for the companies tied to the logged-in account; the reply is parsed into
     * MutilCompanyBean items under TO_GET_USER_COMPANY_LIST.
     */
    public void getUserCompanyList() {
        currentRequest = TO_GET_USER_COMPANY_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userName", Agreement.getaccount(con));
        // The body comes from Tool.getPost_url over the ordered map, so parameters are serialized
        // in insertion order.
        httpFactory.doPost("http://portal.example/SunInterface/ty/getMyEnts.do?", Tool.getPost_url(params), this,
                currentRequest);
    }

    /**
     * Fetches provinces with their cities and per-city project counts for one company, using a GET
     * whose query string carries the account name and entId.
     */
    public void getProvinceListHttp(String entId) {
        currentRequest = TO_GET_PROVINCE_CITY_PROJECT_LIST;
        // Values are placed into the query with String.format and nothing here URL-encodes them.
        String url = String.format("http://portal.example/SunInterface/ty/getPreview.do?username=%s&entId=%s", Agreement
                .getaccount(this.con), entId);
        Log.e("LOG", url);
        httpFactory.doGet(url, this, currentRequest);
    }

    // ---------------------------城市列表查询搜索http------------------------------------------------------
    public void getSearchProjectHttp(String projectName, String provinceId, String cityId, String DistrictId, String
            entId) {
        // Searches projects by name and location; the reply becomes a list of
        // SkyEyeSmallProjectBean under TO_SEARCH_PROJECT_LIST.
        currentRequest = TO_SEARCH_PROJECT_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("username", Agreement.getaccount(this.con));
        // Each filter is sent only when non-empty, so a search with only a city gives username,
        // cityId and entId, in that order.
        if (!TextUtils.isEmpty(projectName)) {
            params.put("projName", projectName);
        }
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("provinceId", provinceId);
        }
        if (!TextUtils.isEmpty(cityId)) {
            params.put("cityId", cityId);
        }
        if (!TextUtils.isEmpty(DistrictId)) {
            params.put("districtId", DistrictId);
        }
        // Unlike the filters, entId is added without an emptiness check.
        params.put("entId", entId);
        Log.e("LOG", params.toString());
        httpFactory.doPost("http://portal.example/SunInterface/ty/queryProject.do?", Tool.getPost_url(params), this,
                currentRequest);
    }

    // ------------------------------根据城市id返回区域列表-------------------------------------------------------------
    public void getCityArea(String cityId) {
        // Lists the districts of one city through a GET; the reply is parsed into
        // SkyEyeSmallProjectBean entries carrying a district id and name.
        currentRequest = TO_Query_AREA_INFO_LIST;
        String url = String.format("http://portal.example/SunInterface/ty/queryDistrict.do?cityId=%s", cityId);
        httpFactory.doGet(url, this, currentRequest);
    }

    // -------------------------项目进度Http并且处理成arrayList-------------------------------------------
    public void getProjectProgressHttp(String projectId) {
        currentRequest = TO_PROJECT_PROGRESS_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        // With an empty projectId the map stays empty, and the request still goes out with no
        // parameters.
        if (!TextUtils.isEmpty(projectId)) {
            params.put("projectId", projectId);
        }
        httpFactory.doPost("http://portal.example/SunInterface/ty/queryProjectProgress.do?", Tool.getPost_url(params),
                this, currentRequest);
    }

    // ---------------------------项目收款Http并且处理ArrayList---------------------------------
    public void getProjectReceiveMoneyHttp(String projectId) {
        currentRequest = TO_PROJECT_RCEIVE_MONEY_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        // The account name is added only together with a non-empty projectId, so an empty id sends
        // a request with neither.
        if (!TextUtils.isEmpty(projectId)) {
            params.put("username", Agreement.getaccount(this.con));
            params.put("projectId", projectId);
        }
        httpFactory.doPost("http://portal.example/SunInterface/ty/queryProjectReceipts.do?", Tool.getPost_url(params),
                this, currentRequest);
    }

    // ---------------------------公司人员http---------------------------------
    public void getCompanyPeopleHttp(String projectId) {
        // Shares its endpoint and request code with getQueryProjectStuff, so replies to both are
        // parsed by the same TO_COMPANY_PEOPLE_LIST branch.
        currentRequest = TO_COMPANY_PEOPLE_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(projectId)) {
            params.put("username", Agreement.getaccount(this.con));
            params.put("projectId", projectId);
        }
        httpFactory.doPost("http://portal.example/SunInterface/ty/queryProjectUsers.do?", Tool.getPost_url(params), this,
                currentRequest);
    }

    // ---------------------------项目动态http---------------------------------
    public void getProjectNewsHttp(String projectId) {
        currentRequest = TO_PROJECT_NEWS_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        // The reply is parsed into a list of SkyEyeGeneralBean news items, each carrying its id,
        // title, millisecond date and image URL.
        if (!TextUtils.isEmpty(projectId)) {
            params.put("projectId", projectId);
        }
        httpFactory.doPost("http://portal.example/SunInterface/ty/queryProjectNews.do?", Tool.getPost_url(params), this,
                currentRequest);
    }

    // ----------------------------项目动态详细链接http---------------------------------
    public void getProjectNewsDetailHttp(String newsId) {
        currentRequest = TO_GET_PROJECT_NEWS_DETAIL_URL;
        Map<String, String> params = new LinkedHashMap<>();
        // The newsId goes out as the "id" parameter; the reply is handled by the
        // TO_GET_PROJECT_NEWS_DETAIL_URL branch.
        if (!TextUtils.isEmpty(newsId)) {
            params.put("id", newsId);
        }
        httpFactory.doPost("http://portal.example/SunInterface/ty/getNewsDetails.do?", Tool.getPost_url(params), this,
                currentRequest);
    }

    // --------------------------获取项目基本信息http-------------------------------------
    public void getProjectDetailInfoHttp(String projectId, String orgId) {
        // Loads the full detail page for one project; both the account name and projectId depend
        // on projectId being non-empty.
        currentRequest = TO_PROJECT_DETAIL_INFO_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(projectId)) {
            params.put("username", Agreement.getaccount(this.con));
            params.put("projectId", projectId);
        }
        // orgId is always added, after the optional pair, whatever its value.
        params.put("orgId", orgId);
        httpFactory.doPost("http://portal.example/SunInterface/ty/getProjectDtl.do?", Tool.getPost_url(params), this,
                currentRequest);
    }

    // ---------------------------项目人员查询Http---------------------------------
    public void getQueryProjectStuff(String projectId) {
        // Sends the same request as getCompanyPeopleHttp, including the request code, so callers
        // of either receive a TO_COMPANY_PEOPLE_LIST message.
        currentRequest = TO_COMPANY_PEOPLE_LIST;
        Map<String, String> params = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(projectId)) {
            params.put("username", Agreement.getaccount(this.con));
            params.put("projectId", projectId);
        }
        httpFactory.doPost("http://portal.example/SunInterface/ty/queryProjectUsers.do?", Tool.getPost_url(params), this,
                currentRequest);
    }

    /**
     * Receives each reply with the raw body, a transport status and the request code given to the
     * factory; only statusCode 0 leads to parsing and a message, and any other status sends
     * nothing to mHandler.
     */
    @Override
    public void handleEvent(String str, int statusCode, int what) {
        Log.e("LOG", "id  = " + str);
        // Every branch follows one pattern: start with a null result, build it only when the JSON
        // "code" is 200, swallow parse errors, then post whatever result exists under the same
        // what.
        switch (what) {
            case TO_GET_USER_COMPANY_LIST:// 获取用户关注的公司
                // A nonzero status exits the branch without a message, so the Handler cannot tell
                // a failed transport from a request that is still pending.
                if (statusCode == 0) {
                    ArrayList<MutilCompanyBean> companyArray = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            // Reading "list" as a string first lets JSONUtil.isNotEmpty reject an
                            // empty list before getJSONArray; a missing key throws and leaves the
                            // result null.
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // The list is assigned before the loop, so if one element lacks
                                // entId or entName the message carries the companies parsed before
                                // it.
                                companyArray = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    MutilCompanyBean mutilCompanyBean = new MutilCompanyBean();
                                    JSONObject arrayObject = jsonArray.getJSONObject(i);
                                    String entId = arrayObject.getString("entId");
                                    mutilCompanyBean.setCompanyId(entId);
                                    String entName = arrayObject.getString("entName");
                                    mutilCompanyBean.setCompanyName(entName);
                                    companyArray.add(mutilCompanyBean);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent even when parsing failed, in which case obj is null; the receiver must
                    // check for null.
                    Message msg = new Message();
                    msg.obj = companyArray;
                    msg.what = TO_GET_USER_COMPANY_LIST;
                    mHandler.sendMessage(msg);
                }
                break;
            case TO_GET_PROVINCE_CITY_PROJECT_LIST: {
                ArrayList<SkyeyeProjectBean> array = null;
                // The result is declared outside the status check here, but a nonzero status still
                // sends no message.
                if (statusCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                array = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    JSONArray innerArray = object.getJSONArray("dtlList");
                                    String provinceId = object.getString("provinceId");
                                    // Only the province name is URL-decoded as UTF-8; city names
                                    // and ids are stored as received.
                                    String provincename = URLDecoder.decode(object.getString("provinceName"), "UTF-8");
                                    ArrayList<String> cityNameList = new ArrayList<>();
                                    ArrayList<Integer> projectNumList = new ArrayList<>();
                                    ArrayList<String> cityNameIdList = new ArrayList<>();
                                    // Builds three parallel lists in the order of dtlList, so
                                    // index j in each refers to the same city; a city entry
                                    // missing proNum aborts the whole parse.
                                    for (int j = 0; j < innerArray.length(); j++) {
                                        JSONObject innerObject = innerArray.getJSONObject(j);
                                        String cityId = innerObject.getString("cityId");
                                        String city = innerObject.getString("city");
                                        cityNameList.add(city);
                                        cityNameIdList.add(cityId);
                                        projectNumList.add(innerObject.getInt("proNum"));
                                    }
                                    // Each province bean gets its three city lists plus a fixed
                                    // true flag; a failure on a later province still leaves the
                                    // earlier ones in the list that is sent.
                                    SkyeyeProjectBean my_bean = new SkyeyeProjectBean(provincename, provinceId, cityNameList,
                                            cityNameIdList,
                                            projectNumList, true);
                                    array.add(my_bean);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.obj = array;
                    msg.what = TO_GET_PROVINCE_CITY_PROJECT_LIST;
                    mHandler.sendMessage(msg);
                }
                break;
            }
            case TO_PROJECT_PROGRESS_LIST:
                if (statusCode == 0) {
                    SkyEyeGeneralBean progressBean = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // Each progress entry becomes a map keyed by title, content, date
                                // and imgUrl, all kept as strings.
                                ArrayList<HashMap<String, String>> saveObject = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> hash = new HashMap<>();
                                    JSONObject arrayObject = jsonArray.getJSONObject(i);
                                    String title = arrayObject.getString("title");
                                    hash.put("title", title);
                                    String content = arrayObject.getString("content");
                                    hash.put("content", content);
                                    String date = arrayObject.getString("date");
                                    hash.put("date", date);
                                    String imgUrl = arrayObject.getString("imgUrl");
                                    hash.put("imgUrl", imgUrl);
                                    saveObject.add(hash);
                                }
                                // The bean is created only after the whole loop succeeds, so one
                                // bad entry makes the result null instead of partial.
                                progressBean = new SkyEyeGeneralBean();
                                progressBean.setProgressList(saveObject);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg1 = new Message();
                    msg1.obj = progressBean;
                    msg1.what = TO_PROJECT_PROGRESS_LIST;
                    mHandler.sendMessage(msg1);
                }
                break;
            case TO_PROJECT_RCEIVE_MONEY_LIST:
                if (statusCode == 0) {
                    SkyEyeGeneralBean moneyBean = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            // The money bean is created before its fields are read, so a missing
                            // key later on still sends a bean with only the fields set so far.
                            moneyBean = new SkyEyeGeneralBean();
                            JSONObject beanObject = jsonObject.getJSONObject("bean");
                            String totalAmt = beanObject.getString("totalAmt");
                            moneyBean.setMoneyTotalAmt(totalAmt);
                            String totalReceptedAmt = beanObject.getString("totalReceptedAmt");
                            moneyBean.setMoneyTotalReceptedAmt(totalReceptedAmt);
                            // Stays null, and is stored as null, when the detail list is empty.
                            ArrayList<HashMap<String, String>> saveObject = null;
                            // The detail array is read under the key "dtlListl", and the
                            // received-percent under "totalReceptedPercen", exactly as spelled
                            // here.
                            if (JSONUtil.isNotEmpty(beanObject.getString("dtlListl"))) {
                                JSONArray jsonArray = beanObject.getJSONArray("dtlListl");
                                saveObject = new ArrayList<>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject arrayObject = jsonArray.getJSONObject(j);
                                    HashMap<String, String> hash = new HashMap<>();
                                    try {
                                        // A numeric date above zero is formatted with the
                                        // "yyyy-MM-dd" pattern through DateTool; zero or a
                                        // negative value stores the error text instead.
                                        long date = arrayObject.getLong("date");
                                        if (date > 0) {
                                            String stringDate = DateTool.getTime(new Date(date), "yyyy-MM-dd");
                                            hash.put("date", stringDate);
                                        } else {
                                            hash.put("date", "日期格式错误");
                                        }
                                    } catch (JSONException t) {
                                        // 日期不是数字时，"null" 表示暂无日期
                                        String date = arrayObject.getString("date");
                                        if (date.equals("null")) {
                                            hash.put("date", "暂无日期");
                                        }
                                    }
                                    String name = arrayObject.getString("name");
                                    hash.put("name", name);
                                    String amt = arrayObject.getString("amt");
                                    hash.put("amt", amt);
                                    saveObject.add(hash);
                                }
                            }
                            // Read after the detail loop, so if this key is missing the exception
                            // skips setMoneyList and the bean is sent without its list.
                            String totalReceptedPercent = beanObject.getString("totalReceptedPercen");
                            moneyBean.setMoneyTotalReceptedPercent(totalReceptedPercent);
                            moneyBean.setMoneyList(saveObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg2 = new Message();
                    msg2.obj = moneyBean;
                    msg2.what = TO_PROJECT_RCEIVE_MONEY_LIST;
                    mHandler.sendMessage(msg2);
                }
                break;
            case TO_COMPANY_PEOPLE_LIST:// 公司人员Http
                if (statusCode == 0) {
                    SkyEyeGeneralBean companyBean = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                ArrayList<ContactBean> saveObject = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject arrayObject = jsonArray.getJSONObject(i);
                                    ContactBean stuffBean = new ContactBean();
                                    String userName = arrayObject.getString("userName");
                                    stuffBean.setUsername(userName);
                                    // The real name is trimmed before it is stored, so a value
                                    // like " 张三 " is stored as "张三".
                                    String realName = arrayObject.getString("realName").trim();
                                    Log.e("LOG", realName+"============");
                                    stuffBean.setName(realName);
                                    String headImgUrl = arrayObject.getString("headImgUrl");
                                    Log.e("LOG", "headImgUrl" + headImgUrl);
                                    String telphone = Utility.isEqualsNull(arrayObject.getString("telphone"));
                                    stuffBean.setMobile(telphone);
                                    String userJob = arrayObject.getString("userJob");
                                    stuffBean.setPosition(userJob);
                                    saveObject.add(stuffBean);
                                }
                                // Created after every contact has parsed, so a missing userName,
                                // realName, headImgUrl, telphone or userJob on any entry leaves
                                // the result null.
                                companyBean = new SkyEyeGeneralBean();
                                companyBean.setCompanyList(saveObject);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg3 = new Message();
                    msg3.obj = companyBean;
                    msg3.what = TO_COMPANY_PEOPLE_LIST;
                    mHandler.sendMessage(msg3);
                }
                break;
            case TO_PROJECT_NEWS_LIST:// 项目动态列表
                if (statusCode == 0) {
                    SkyEyeGeneralBean newsArrayBean = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                ArrayList<SkyEyeGeneralBean> saveObject = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject arrayObject = jsonArray.getJSONObject(i);
                                    SkyEyeGeneralBean newsBean = new SkyEyeGeneralBean();
                                    String id = arrayObject.getString("id");
                                    newsBean.setNewsId(id);
                                    String title = arrayObject.getString("title");
                                    newsBean.setNewsTitle(title);
                                    // getLong requires a numeric date; a non-numeric value throws,
                                    // and because the wrapper bean is created after the loop the
                                    // whole news list is lost.
                                    long date = arrayObject.getLong("date");
                                    newsBean.setNewsDate(date);
                                    String imgUrl = arrayObject.getString("imgUrl");
                                    newsBean.setNewsImgUrl(imgUrl);
                                    saveObject.add(newsBean);
                                }
                                newsArrayBean = new SkyEyeGeneralBean();
                                newsArrayBean.setNewsList(saveObject);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg4 = new Message();
                    msg4.obj = newsArrayBean;
                    msg4.what = TO_PROJECT_NEWS_LIST;
                    mHandler.sendMessage(msg4);
                }
                break;
            case TO_PROJECT_DETAIL_INFO_LIST:// 项目基本信息
                if (statusCode == 0) {
                    SkyEyeProjectDetailBean bean = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            // A 200 reply must carry a "bean" object; without it the JSONException
                            // leaves bean null.
                            JSONObject innerJsonObject = jsonObject.getJSONObject("bean");
                            bean = new SkyEyeProjectDetailBean();
                            String projectName = innerJsonObject.getString("projectName");
                            bean.setProjectName(projectName);
                            String id = innerJsonObject.getString("id");
                            bean.setId(id);
                            String investmentVa = innerJsonObject.getString("investmentVa");
                            bean.setInvestmentVa(investmentVa);
                            String scope = innerJsonObject.getString("scope");
                            bean.setScope(scope);
                            String startDate = innerJsonObject.getString("startDate");
                            bean.setStartDate(startDate);
                            String planEndDate = innerJsonObject.getString("planEndDate");
                            bean.setPlanEndDate(planEndDate);
                            // orgUserNum is read with getInt, so a non-numeric count aborts the
                            // parse and the bean is sent with only the earlier fields.
                            int orgUserNum = innerJsonObject.getInt("orgUserNum");
                            bean.setOrgUserNum(orgUserNum);
                            String receiptAmtPercent = innerJsonObject.getString("receiptAmtPercent");
                            bean.setReceiptAmtPercent(receiptAmtPercent);
                            // The four summary sections are optional: each is parsed with setValue
                            // into a map, and a matching boolean records whether that succeeded.
                            try {
                                JSONObject projectProgressObject = innerJsonObject.getJSONObject("projectProgress");
                                // setValue runs before the flag is set to true, so a section that
                                // lacks any of id, title, date or imgUrl ends with its flag false.
                                bean.setProjectProgress(setValue(projectProgressObject));
                                bean.setProjectProgress(true);
                            } catch (Exception e) {
                                bean.setProjectProgress(false);
                            }
                            try {
                                JSONObject riskWarningObject = innerJsonObject.getJSONObject("riskWarning");
                                bean.setRiskWarning(setValue(riskWarningObject));
                                bean.setRiskWarning(true);
                            } catch (Exception e) {
                                bean.setRiskWarning(false);
                            }
                            try {
                                JSONObject propietorCommentObject = innerJsonObject.getJSONObject("propietorComment");
                                bean.setCustomAppraisal(setValue(propietorCommentObject));
                                bean.setCustomAppraisal(true);
                            } catch (Exception e) {
                                bean.setCustomAppraisal(false);
                            }
                            try {
                                JSONObject projectNewsObject = innerJsonObject.getJSONObject("projectNews");
                                bean.setProjectNews(setValue(projectNewsObject));
                                bean.setProjectNews(true);
                            } catch (Exception e) {
                                bean.setProjectNews(false);
                            }
                            // partList is required; without it the exception is caught after the
                            // section flags are set and the bean goes out with no participant
                            // array.
                            JSONArray partList = innerJsonObject.getJSONArray("partList");
                            ArrayList<SkyEyeProjectDetailBean.PartList> partArray = new ArrayList<>();
                            for (int i = 0; i < partList.length(); i++) {
                                JSONObject object = partList.getJSONObject(i);
                                // PartList is an inner class of SkyEyeProjectDetailBean, so each
                                // part is created through the bean that will own it.
                                SkyEyeProjectDetailBean.PartList part = Objects.requireNonNull(bean).new PartList();
                                String orgId = object.getString("orgId");
                                part.setOrgId(orgId);
                                String orgName = object.getString("orgName");
                                part.setOrgName(orgName);
                                JSONArray orgdti = object.getJSONArray("orgdti");
                                ArrayList<HashMap<String, String>> hashArray = new ArrayList<>();
                                for (int j = 0; j < orgdti.length(); j++) {
                                    HashMap<String, String> hash = new HashMap<>();
                                    JSONObject myobject = orgdti.getJSONObject(j);
                                    String innerorgName = myobject.getString("orgName");
                                    hash.put("orgName", innerorgName);
                                    String orgHeadUser = myobject.getString("orgHeadUser");
                                    hash.put("orgHeadUser", orgHeadUser);
                                    String headUserPhone = myobject.getString("headUserPhone");
                                    hash.put("headUserPhone", headUserPhone);
                                    String userJob = myobject.getString("userJob");
                                    // Only one trailing comma is removed: "经理," becomes "经理",
                                    // while "经理,," becomes "经理,".
                                    if (userJob.endsWith(",")) {
                                        userJob = userJob.substring(0, (userJob.length() - 1));
                                    }
                                    hash.put("userJob", userJob);
                                    hashArray.add(hash);
                                }
                                part.setPartArray(hashArray);
                                // 业主排在最前面
                                if (orgName.equals("业主")) {
                                    // Each owner part is inserted at index 0, so with several
                                    // owners the last one parsed comes first, followed by the
                                    // others in reply order.
                                    partArray.add(0, part);
                                } else {
                                    partArray.add(part);
                                }
                            }
                            bean.setArray(partArray);
                        } else if (jsonObject.getInt("code") == 404) {
                            Toast.makeText(this.con, "服务器异常，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The receiver gets null for a non-200 reply, and possibly a partly filled
                    // bean when an exception interrupted parsing.
                    Message msg5 = new Message();
                    msg5.obj = bean;
                    msg5.what = TO_PROJECT_DETAIL_INFO_LIST;
                    mHandler.sendMessage(msg5);
                }
                break;
            case TO_Query_AREA_INFO_LIST:
                if (statusCode == 0) {
                    ArrayList<SkyEyeSmallProjectBean> cityAreaList = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                cityAreaList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // Each district entry needs both districtId and districtName; a
                                // missing one stops the loop, and the list sent holds the
                                // districts parsed so far.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SkyEyeSmallProjectBean area = new SkyEyeSmallProjectBean();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String cityAreaId = object.getString("districtId");
                                    String cityAreaName = object.getString("districtName");
                                    area.setCityAreaId(cityAreaId);
                                    area.setCityAreaName(cityAreaName);
                                    cityAreaList.add(area);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg6 = new Message();
                    msg6.obj = cityAreaList;
                    msg6.what = TO_Query_AREA_INFO_LIST;
                    mHandler.sendMessage(msg6);
                }
                break;
            case TO_SEARCH_PROJECT_LIST:// 搜索记录
                if (statusCode == 0) {
                    ArrayList<SkyEyeSmallProjectBean> projectList = null;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            if (JSONUtil.isNotEmpty(jsonObject.getString("list"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                projectList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SkyEyeSmallProjectBean project = new SkyEyeSmallProjectBean();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String projectId = object.getString("projectId");
                                    String projectName = object.getString("projectName");
                                    project.setProjectName(projectName);
                                    project.setProjectId(projectId);
                                    // orgId is optional for a search hit: when it is missing the
                                    // error is only logged and the project is still added without
                                    // it.
                                    try {
                                        String orgId = object.getString("orgId");
                                        project.setOrgId(orgId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    projectList.add(project);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message msg7 = new Message();
                    msg7.obj = projectList;
                    msg7.what = TO_SEARCH_PROJECT_LIST;
                    mHandler.sendMessage(msg7);
                }
                break;
            // ---------------------项目动态详细链接-----------------------------
            case TO_GET_PROJECT_NEWS_DETAIL_URL:
                if (statusCode == 0) {
                    SkyEyeGeneralBean newsDetailBean = null;
                    try {
                        // Unlike the other branches, the bean is created before the code check, so
                        // a non-200 reply or a parse error still sends a non-null, possibly empty,
                        // bean.
                        newsDetailBean = new SkyEyeGeneralBean();
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getInt("code") == 200) {
                            String id = jsonObject.getString("id");
                            newsDetailBean.setNewsId(id);
                            String title = jsonObject.getString("newsTitle");
                            newsDetailBean.setNewsTitle(title);
                            String date = jsonObject.getString("newsDate");
                            // The news date string is stored through setMoneyTotalAmt, so a
                            // receiver of this message reads the date from that field.
                            newsDetailBean.setMoneyTotalAmt(date);
                            String imgUrl = jsonObject.getString("imgpath");
                            newsDetailBean.setNewsImgUrl(imgUrl);
                            String content = jsonObject.getString("newsContent");
                            newsDetailBean.setNewsContent(content);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // obtainMessage with sendToTarget posts to mHandler with the same what and obj
                    // pairing that the other branches build by hand.
                    mHandler.obtainMessage(TO_GET_PROJECT_NEWS_DETAIL_URL, newsDetailBean).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns one summary section into a map with the same four keys for every section; any missing
     * key throws JSONException, which the callers above use to clear that section's flag.
     */
    public HashMap<String, Object> setValue(JSONObject object) throws JSONException {
        HashMap<String, Object> hash = new HashMap<>();
        hash.put("id", object.getString("id"));
        hash.put("title", object.getString("title"));
        // The date is stored as a Long, not a string, so readers must cast the map value to Long.
        hash.put("date", object.getLong("date"));
        hash.put("imgUrl", object.getString("imgUrl"));
        return hash;
    }
}
