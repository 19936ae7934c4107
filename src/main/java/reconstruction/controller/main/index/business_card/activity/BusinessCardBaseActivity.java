package reconstruction.controller.main.index.business_card.activity;

import reconstruction.controller.shared.BaseActivity;

/**
 * <p>
 * 企业名片模块基类
 * </p>
 */
public class BusinessCardBaseActivity extends BaseActivity {
	
	/** 企业名片的企业ID */
	protected static final String EXTRA_COMPANY_ID = "EXTRA_COMPANY_ID";
	
	/** 新建或设置长连接或者背景墙列表时传递的Bean对象 */
	protected static final String EXTRA_BEAN = "EXTRA_BEAN";
	/** 头像图标文件路径 */
	public static final String EXTRA_HEAD_PATH = "EXTRA_HEAD_PATH";

}
