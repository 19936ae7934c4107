/*
 * Holds one staff member's address-book record and sends the two staff lookups to the server.
 * searchStaff and getStaffList each build a GET URL from the logged-in membership number and their
 * own arguments. They pass that URL and the caller's callback to a new CustomHttpUtils, under
 * request code GET_SEARCH_STAFF_LIST or GET_STAFF_LIST. Neither method returns data. When one of
 * its argument checks fails, it returns without sending anything, so the callback is never called.
 */
package reconstruction.model.address;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import reconstruction.utils.DeviceUtils;
import reconstruction.utils.MD5;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

/**
 * 员工信息类
 */
public class StaffBean extends BaseAddressBookBean {

    private static final long serialVersionUID = 7L;
    //手机号
    private String telPhone;
    //电子邮件
    private String email;
    //单位名称
    private String company;
    //部门（主体职务）
    private String department;
    //员工编号
    private String staffMemberNum;
    //办公室
    private String office;
    //第一个字母（根据这个判断A-Z）
    private String firstLetter;
    //员工姓名拼音（用于保存数据库或者缓存数据）
    private String namePinYin;
    //员工姓名第一个汉字拼音首字母（用于根据拼音首字母进行搜索）
    private String firstLetterInquery;

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getFirstLetterInquery() {
        return firstLetterInquery;
    }

    public void setFirstLetterInquery(String firstLetterInquery) {
        this.firstLetterInquery = firstLetterInquery;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getStaffMemberNum() {
        return staffMemberNum;
    }

    public void setStaffMemberNum(String staffMemberNum) {
        this.staffMemberNum = staffMemberNum;
    }

    public StaffBean() {
    }

    /**
     * @param name            员工姓名
     * @param staffMemberNum  员工编号
     * @param office          办公室
     * @param pinYinName      名字拼音
     * @param firstLetterInquery 首字母
     * @param telPhone        手机号
     */
    public StaffBean(String id, String name, String staffMemberNum, String office, String pinYinName, String firstLetterInquery, String firstLetter, String email, String telPhone, int viewType) {
        // pinYinName is stored as namePinYin, and the parent receives false for its boolean
        // argument. No constructor sets company or department; those two fields are filled only
        // through their setters.
        super(id, name, false, viewType);
        this.staffMemberNum = staffMemberNum;
        this.office = office;
        this.namePinYin = pinYinName;
        this.firstLetterInquery = firstLetterInquery;
        this.email = email;
        this.telPhone = telPhone;
        this.firstLetter = firstLetter;
    }

    /**
     * 搜索联系人的构造函数
     * @param userName 账号
     * @param userFullName 用户名
     */
    public StaffBean(String userName, String userFullName) {
        // This constructor passes nothing to the parent, so no id or view type is given. The
        // account name becomes staffMemberNum and the full name becomes the display name through
        // setName.
        setName(userFullName);
        this.staffMemberNum = userName;
    }

    public StaffBean(String id, String name, String staffMemberNum, String office, int viewType) {
        super(id, name, false, viewType);
        this.staffMemberNum = staffMemberNum;
        this.office = office;
    }

    public StaffBean(String name, String staffMemberNum, String office) {
        // No id is available here, so null is passed as the id and 0 as the view type.
        super(null, name, false, 0);
        this.staffMemberNum = staffMemberNum;
        this.office = office;
    }

    /**
     * 查询员工
     * @param context                           上下文
     * @param queryStr                          查询条件
     * @param companyId                         公司的ID
     * @param type 【0.公司成员(分组员工)，1.公司成员(所有成员)，2.公司和群组成员（所有成员），3.公司和下属公司的成员（所有成员），4.公司下属公司和群组成员（所有成员）】
     * @param callBack                          回调接口
     */
    public static void searchStaff(Context context, String queryStr, String companyId
            , int type, CallBack<String> callBack) throws UnsupportedEncodingException {

        // An empty query sends no request and never reaches the callback.
        if (TextUtils.isEmpty(queryStr)) {
            return;
        }
        // A missing company id does not stop the search; it is sent as an empty value.
        if (TextUtils.isEmpty(companyId)) {
            companyId = "";
        }
        // Without a callback there is nowhere to deliver the reply, so no request is made.
        if (null == callBack) {
            return;
        }
        // queryStr is URL-encoded as UTF-8 twice, so the server must decode it twice. For example,
        // "a b" becomes "a+b" after the first pass and "a%2Bb" after the second. The membership
        // number, company id and type are inserted as they are.
        String url = String.format("http://ims.example/SunInterface/queryUserByName.do?username=%s&queryStr=%s&companyId=%s&type=%s"
                , SPAgreement.getInstance(context).getMembershipNum()
                , URLEncoder.encode(URLEncoder.encode(queryStr, "UTF-8"), "UTF-8")
                , companyId
                , type);
        CustomHttpUtils<String>httpUtils = new CustomHttpUtils<String>(context);
        httpUtils.httpGet(url, GET_SEARCH_STAFF_LIST,callBack);

    }

    /**
     * 获取公司员工列表
     * @param context  上下文
     * @param type 【0.公司成员(分组员工)，1.公司成员(所有成员)，2.公司和群组成员（所有成员），3.公司和下属公司的成员（所有成员），4.公司下属公司和群组成员（所有成员）】
     * @param companyId   公司的ID
     * @param pageNum  页码
     * @param callBack 回调
     */
    public static void getStaffList(Context context, int type, String companyId, int pageNum, CallBack<String> callBack) {
        // Type 0 returns without a request. Any other type value is sent to the server.
        if (type == 0) {
            return;
        }
        // Unlike searchStaff, an empty company id here cancels the request instead of being sent
        // empty.
        if (TextUtils.isEmpty(companyId)) {
            return;
        }
        // The page is recorded before the request goes out, so currentLoadPage holds the last page
        // asked for even if that request later fails.
        currentLoadPage = pageNum;
        String imei = DeviceUtils.getImei(context);
        String membershipNum = SPAgreement.getInstance(context).getMembershipNum();
        // The code parameter is the MD5 of the same imei and username that are sent in the query,
        // joined as "imei=<imei>&username=<membershipNum>".
        String codeStr = MD5.getMD5("imei=" + imei + "&username=" + membershipNum);
        String url = String.format("http://ims.example/SunInterface/getAllUserListV02.do?imei=%s&username=%s&code=%s&type=%s&companyId=%s&page=%s&version=1.10.2.10.0"
                , imei
                , membershipNum
                , codeStr
                , type
                , companyId
                , pageNum);
        CustomHttpUtils<String> mHttpUtils = new CustomHttpUtils<String>(context);
        mHttpUtils.httpGet(url, GET_STAFF_LIST, callBack);

    }
}
