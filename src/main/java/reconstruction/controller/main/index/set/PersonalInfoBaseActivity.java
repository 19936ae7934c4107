/*
 * Shared constants for the profile screens: EDIT_COMPANY to EDIT_ZIP_CODE are sent to
 * EditInfoActivity as EXTRA_EDIT_TYPE, and the KEY_* names, each holding a %s placeholder, name
 * the profile values kept in SPAgreement.
 */
package reconstruction.controller.main.index.set;

import reconstruction.controller.shared.BaseActivity;

public abstract class PersonalInfoBaseActivity extends BaseActivity {

    // 编辑信息的类型
    protected static final int EDIT_COMPANY = 1;
    protected static final int EDIT_POSITION = 2;
    protected static final int EDIT_EMAIL = 3;
    protected static final int EDIT_FAX = 4;
    protected static final int EDIT_ADDRESS = 5;
    protected static final int EDIT_ZIP_CODE = 6;
    /**
     * Used as the request code for EditPhoneActivity, not as an edit type.
     */
    protected static final int EDIT_PHONE = 7;

    public static final String KEY_IS_BOUND = "%s_KEY_IS_BOUND";

    public static final String KEY_COMPANY = "%s_KEY_COMPANY";

    public static final String KEY_COMPANY_ADDRESS = "%s_KEY_COMPANY_ADDRESS";

    public static final String KEY_POSITION = "%s_KEY_POSITION";

    public static final String KEY_EMAIL = "%s_KEY_EMAIL";

    public static final String KEY_FAX = "%s_KEY_FAX";

    public static final String KEY_ZIP_CODE = "%s_KEY_ZIP_CODE";
}
