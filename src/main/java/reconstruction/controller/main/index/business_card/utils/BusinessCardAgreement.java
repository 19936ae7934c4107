/*
 * Gathers constant text templates for the business card feature: the URL for fetching a user's
 * personal data, whose three %s slots take the user name, the source user name and the scan flag,
 * and keys for values kept locally.
 */
package reconstruction.controller.main.index.business_card.utils;

public class BusinessCardAgreement {

    //获取个人的所有数据
    public final static String GET_PERSON_INFO = "http://api.example/SunInterface/getPersonalInfoV03.do?userName=%s&fromUserName=%s&isScan=%s";

    //保存本地的个人别片夹数据
    public final static String BUSINESS_CARD_POSITION = "%s_BUSINESS_CARD_POSITION";
    /**
     * Each key has one %s that String.format fills with a prefix, e.g. BUSINESS_CARD_PHONE with
     * abc gives abc_BUSINESS_CARD_PHONE.
     */
    public final static String BUSINESS_CARD_COMPANY_NAME = "%s_BUSINESS_CARD_COMPANY_NAME";
    public final static String BUSINESS_CARD_DESCRIPTION = "%s_BUSINESS_CARD_DESCRIPTION";

    public final static String BUSINESS_CARD_PHONE = "%s_BUSINESS_CARD_PHONE";
    public final static String BUSINESS_CARD_REG_PHONE = "%s_BUSINESS_CARD_REG_PHONE";
    public final static String BUSINESS_CARD_EMAIL = "%s_BUSINESS_CARD_EMAIL";
    public final static String BUSINESS_CARD_FAX = "%s_BUSINESS_CARD_FAX";

    public final static String BUSINESS_CARD_WALLPAPER_ID = "%s_BUSINESS_CARD_WALLPAPER_ID";
    public final static String BUSINESS_CARD_WALLPAPER_NAME = "%s_BUSINESS_CARD_WALLPAPER_NAME";
    public final static String BUSINESS_CARD_WALLPAPER_URL = "%s_BUSINESS_CARD_WALLPAPER_URL";
    public final static String BUSINESS_CARD_VISIT_COUNT = "%s_BUSINESS_CARD_VISIT_COUNT";

}
