/*
 * Base activity for the work-log screens: it holds shared mode codes, intent extra keys and action
 * codes, builds the title bar's right-side buttons, and shows the two-button confirmation dialogs.
 * The button builder reads a minimum width that onCreate caches, so buttons added before
 * super-class creation finishes would get a minimum width of 0. The delete, upload, save and back
 * prompts all go through showHintDialog, which shows the dialog first and then hands it back so
 * the caller can attach a listener. Dates are formatted with the weekday-free pattern.
 */
package reconstruction.controller.main.index.worklog;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.Date;
import java.util.Random;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.DateTool;
import reconstruction.utils.DialogUtils;
import reconstruction.view.DoubleButtonDialog;
import reconstruction.view.DoubleButtonDialog.OnButtonClickListener;

public class WorkLogBaseActivity extends BaseActivity {
	public final static int CREATE_WORKLOG = 1;
	public final static int EDIT_WORKLOG = 2;
	public final static int VIEW_WORKLOG = 3;
	public final static String EXTRA_TYPE_BEAN = "EXTRA_TYPE_BEAN";
	protected final static String EXTRA_DIARY_BEAN = "diaryBean";
	protected static final String EXTRA_DIARY_CATEGORY_BEAN = "diaryCategoryBean";
	protected static final String EXTRA_ORG_USER_BEAN = "extra_org_user_bean";
	public static final String EXTRA_CREATE_DATE = "extra_create_date";
	public static final String EXTRA_CLICK_INDEX = "EXTRA_CLICK_INDEX";
	/** 登录账号 */
	public static final String EXTRA_USER_ACCOUNT = "EXTRA_USER_ACCOUNT";
	public final static String DATE_FORMATE_NO_WEEK = "yyyy-MM-dd";
	
	protected final static int CONTROLL_TYPE_SAVE = 10;
	protected final static int CONTROLL_TYPE_UPLOAD = 11;
	protected final static int CONTROLL_TYPE_DELETE_DIARY = 12;
	protected final static int CONTROLL_TYPE_REUPLOAD = 13;
	protected final static int CONTROLL_TYPE_DELETE_PHOTO = 14;
	protected static final int CONTROLL_TYPE_BACK = 125;
	protected static final String EXTRA_CONTROLL_TYPE = "extra_controll_type";
	protected static final int RESULT_DELETE = 2;
	
	private int mButtonMinWid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once here and applied to every button built by addTitleRightButton.
		mButtonMinWid = getResources().getDimensionPixelOffset(R.dimen.sun_65);
	}

	/**
	 * 添加标题栏右侧按钮
	 * @param texts
	 * @return 返回按钮集合
	 */
	protected TextView[] addTitleRightButton(String[] texts){
		TextView[] tvs = null;
		if(texts == null || texts.length ==0){
			return tvs;
		}
		// Existing buttons are cleared so a repeat call replaces the set instead of appending to
		// it.
		mTitlebarRightLayout.removeAllViews();
		int margin = this.getResources().getDimensionPixelOffset(R.dimen.sun_5);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int bg_color = this.getResources().getColor(R.color.white_ffffffff);
		int text_color = this.getResources().getColor(R.color.blue_ff1768ba);
		float textSize = (float) this.getResources().getDimensionPixelSize(R.dimen.sun_textsize_15);
		tvs = new TextView[texts.length];
		for(int i=0;i<texts.length;i++){
			TextView tv = new TextView(this);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tv.setBackgroundColor(bg_color);
			tv.setTextColor(text_color);
			// Every button except the last gets top, right and bottom margins. With three buttons,
			// the first two are spaced apart and the third sits flush at the right edge.
			if(i!=(texts.length -1)){
				params.setMargins(0, margin, margin, margin);
			}
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER);
			// The size is already in pixels from getDimensionPixelSize, so the pixel unit keeps it
			// from being scaled a second time.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
			tv.setMinWidth(mButtonMinWid);
			tv.setText(texts[i]);
			// The id is checked only against buttons already placed at earlier indices of tvs, not
			// against other views in the activity.
			int id = getButtonId(tvs);
			tv.setId(id);
			tvs[i] = tv;
			mTitlebarRightLayout.addView(tv);
		}
		mTitlebarRightLayout.setVisibility(View.VISIBLE);
		return tvs;
	}
	
	/**
	 * Draws from 0 inclusive to Integer.MAX_VALUE exclusive and redraws until no earlier button in
	 * the set uses the value.
	 */
	private int getButtonId(TextView[] tvs) {
		Random random = new Random();
		int id = random.nextInt(Integer.MAX_VALUE);
		while (isIdExists(id, tvs)) {
			id = random.nextInt(Integer.MAX_VALUE);
		}
		return id;
	}

	/**
	 * Linear scan that skips null slots, which are the buttons not yet built.
	 */
	private boolean isIdExists(int id, TextView[] tvs){
		boolean isExists = false;
		for (TextView textView : tvs) {
			if (textView != null && textView.getId() == id) {
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	/**
	 * 添加标题栏右侧按钮
	 * @param resIds
	 * @return 返回按钮集合
	 */
	protected TextView[] addTitleRightButton(int[] resIds){
		TextView[] tvs = null;
		if(resIds == null || resIds.length ==0){
			return tvs;
		}
		// Each resource id is resolved to its string in order, and the text overload does the
		// rest. Null or empty input returns null, the same as the text overload.
		String[] texts = new String[resIds.length];
		for(int i=0;i<resIds.length;i++){
			texts[i] = getString(resIds[i]);
		}
		tvs = addTitleRightButton(texts);
		return tvs;
	}
	
	protected void showDeleteDialog(OnButtonClickListener onClickListener) {
		DoubleButtonDialog dialog = showHintDialog(R.string.worklog_title_delete, R.string.worklog_determine_delete);
		// The dialog is already showing when the listener is attached.
		dialog.setOnButtonClickListener(onClickListener);
	}
	
	protected void showUploadDialog(boolean isAdd, OnButtonClickListener onClickListener) {
		DoubleButtonDialog dialog = showHintDialog(R.string.worklog_title_upload, isAdd ? R.string.worklog_add_upload : R.string.worklog_no_add_upload);
		dialog.setOnButtonClickListener(onClickListener);
	}
	
	protected void showSaveDialog(boolean isAdd, OnButtonClickListener onClickListener) {
		DoubleButtonDialog dialog = showHintDialog(R.string.worklog_title_save, isAdd ? R.string.worklog_add_keep : R.string.worklog_no_add_keep);
		dialog.setOnButtonClickListener(onClickListener);
	}
	
	public void showBackDialog(OnButtonClickListener onClickListener){
		DoubleButtonDialog dialog = showHintDialog(R.string.worklog_title_back, R.string.worklog_back_hint);
		// Only the back prompt relabels its buttons: the right button is yes and the left button
		// is no.
		dialog.setRightButton(getString(R.string.yes));
		dialog.setLeftButton(getString(R.string.no));
		dialog.setOnButtonClickListener(onClickListener);
	}
	
	protected DoubleButtonDialog showHintDialog(int titleId, int messageId) {
		return showHintDialog(titleId, getString(messageId));
	}
	
	protected DoubleButtonDialog showHintDialog(int titleId, String message) {
		// The dialog is always created. It is shown only while the activity is not finishing, and
		// any exception from show is printed.
		DoubleButtonDialog dialog = DialogUtils.getDoubleButtonDialog(this,getString(titleId), message);
		try {
			if (!isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is returned even when it was not shown, so callers can still set listeners on
		// it without a null check.
		return dialog;
	}

	protected String formatDate(Date date) {
		// Uses the year-month-day pattern with no weekday, the same constant that other work-log
		// screens can read.
		return DateTool.getTime(date, DATE_FORMATE_NO_WEEK);
	}
}
