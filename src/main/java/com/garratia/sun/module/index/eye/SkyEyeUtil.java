/*
 * Adds a held progress dialog and a company drop-down to the inherited helper for the Sky Eye
 * pages. showProgressDialog closes any dialog still open before creating a new one, so only the
 * latest is held. popupWindow lists the companies other than the one named in the label. Choosing
 * one updates the inherited temp and entId, the label and the saved Sky Eye company, and then
 * triggers a new province request.
 */
package com.garratia.sun.module.index.eye;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratia.httpbackground.SkyEyeHttp;
import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.R;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.util.CabinetsUtil;

import java.util.ArrayList;

/**
 * 天眼页面的进度框与多公司下拉框；与资料柜的 CabinetsUtil 同一角色，进度框由本对象保管，
 * 选中公司后记下天眼的公司并按该公司重新请求省市项目列表
 */
public class SkyEyeUtil extends CabinetsUtil {
	private Activity activity;
	private CustomProgressDialog progressDialog;

	public SkyEyeUtil(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void showProgressDialog() {
		// Without this, the old dialog reference would be overwritten and that dialog could no
		// longer be hidden.
		hideProgressDialog();
		progressDialog = showProgressDialog(activity);
	}

	public void hideProgressDialog() {
		hideProgressDialog(progressDialog);
	}

	/** 公司下拉框：列出当前公司以外的公司，companyPosition 不为 -1 时记为选中项 */
	public void popupWindow(ArrayList<MutilCompanyBean> companyArray, LinearLayout view, final TextView text,
			final ImageView image, final SkyEyeHttp http, int companyPosition, Activity activity) {
		// -1 leaves the inherited temp value unchanged.
		if (companyPosition != -1) {
			temp = companyPosition;
		}
		final ArrayList<MutilCompanyBean> others = new ArrayList<MutilCompanyBean>();
		ArrayList<String> names = new ArrayList<String>();
		for (MutilCompanyBean bean : companyArray) {
			// Matching is by trimmed display name, so every company whose name equals the current
			// label is left out. From here on, list positions refer to others, not to
			// companyArray.
			if (!text.getText().toString().trim().equals(bean.getCompanyName())) {
				others.add(bean);
				names.add(bean.getCompanyName());
			}
		}
		View v = activity.getLayoutInflater().inflate(R.layout.idol_center_only_no_scroll_list, null);
		ListView list = (ListView) v.findViewById(R.id.no_scroll_list);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.cabinets_expand_group_view, R.id.company_name, names));
		final PopupWindow window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final SetPersonInfo set = new SetPersonInfo(activity);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				MutilCompanyBean bean = others.get(position);
				// This index counts within others, the filtered list.
				temp = position;
				entId = bean.getCompanyId();
				text.setText(bean.getCompanyName());
				// Saved before the request so that StaffFragment, which reads the saved entId,
				// searches the newly chosen company.
				set.putSkyEyeSaveCompanyName(bean.getCompanyName());
				set.putSkyEyeSaveCompanyEntId(entId);
				http.getProvinceListHttp(entId);
				window.dismiss();
			}
		});
		window.setOutsideTouchable(true);
		// Focus lets the window take the back key and outside touches. The background drawable is
		// needed for outside taps to dismiss it on older platform versions.
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The arrow returns to the closed icon however the window is dismissed, which
				// pairs with the open icon set when it is shown.
				image.setImageResource(R.drawable.item_switch_closing);
			}
		});
		window.showAsDropDown(view, 0, 0);
		image.setImageResource(R.drawable.item_switch_opening);
	}
}
