/*
 * Shows the diary types and their categories with on/off switches and, on leaving, saves the ids
 * of switched-off items to SharedPreferences under the logged-in account. The list is the static
 * mDiaryTypeList filled elsewhere, after DiaryTypeBean.updateOpenState has applied the saved
 * states to it.
 */
package reconstruction.controller.main.index.worklog;

import android.app.Activity;
import android.os.Bundle;

import com.garratia.mytools.Agreement;
import com.garratia.sun.R;

import java.util.List;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.model.main.index.worklog.DiaryCategoryBean;
import reconstruction.model.main.index.worklog.DiaryTypeBean;
import reconstruction.utils.ListUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view.main.index.worklog.DiarySetListView;

/**
 * 设置日志各分类的开关状态
 */
public class SettingActivity extends BaseActivity {
	private DiarySetListView mSetLV;

	private SPAgreement mSpAgreement;
	public static final String EXTRA_PROJECT_ID = "EXTRA_PROJECT_ID";
	private static final String CLOSE_ID_SPLIT_FLAG = ",";

	/**
	 * 缓存数据
	 */
	protected static List<DiaryTypeBean> mDiaryTypeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worklog_set_layout);
		setTitle(R.string.set);
		mSpAgreement = SPAgreement.getInstance(this);
		DiaryTypeBean.updateOpenState(this, mDiaryTypeList);
		mSetLV = (DiarySetListView) findViewById(R.id.worklog_set_listView);
		mSetLV.setList(mDiaryTypeList);
	}

	@Override
	protected void backToPreviousView() {
		saveOpenState();
		setResult(Activity.RESULT_OK);
		super.backToPreviousView();
	}

	/**
	 * 遍历当前所有模块的开关情况，将关闭的id保存到SharedPreferences中，格式为：
	 * type id,category id,category id,type id,type id,category id
	 */
	private void saveOpenState() {
		List<DiaryTypeBean> typeBeanList = mSetLV.getList();
		// An empty list writes nothing, so the previously saved value remains.
		if (!ListUtils.isEmpty(typeBeanList)) {
			StringBuilder sb = new StringBuilder();
			for (DiaryTypeBean typeBean : typeBeanList) {
				if (typeBean == null) {
					continue;
				}
				// A closed type writes only its own id and its categories are skipped; an open
				// type adds its closed categories, so closed type A and open type B with closed
				// category b2 give "A,b2" once the trailing comma is trimmed.
				if (!typeBean.isOpen()) {
					sb.append(typeBean.getId()).append(CLOSE_ID_SPLIT_FLAG);
				} else {
					// 如果type当前是打开的状态
					// 则遍历他的category，若category是关闭的
					// 则做与上方type相似的处理
					List<DiaryCategoryBean> categoryBeanList = typeBean.getDiaryCategoryList();
					if (!ListUtils.isEmpty(categoryBeanList)) {
						for (DiaryCategoryBean categoryBean : categoryBeanList) {
							if ((categoryBean != null) && !categoryBean.isOpen()) {
								sb.append(categoryBean.getId()).append(CLOSE_ID_SPLIT_FLAG);
							}
						}
					}
				}
			}
			String closeIds = sb.toString();
			if (closeIds.endsWith(CLOSE_ID_SPLIT_FLAG)) {
				closeIds = closeIds.substring(0, closeIds.length() - 1);
			}
			// The key is the logged-in account, so each account keeps its own switch states.
			mSpAgreement.putString(Agreement.account, closeIds);
		}
	}

}
