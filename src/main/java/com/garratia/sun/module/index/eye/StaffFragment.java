/*
 * Builds its search box and result list in code. The keyboard's search action sends the typed name
 * and the saved Sky Eye company id to AddressBookHttp. Results come back through the Handler,
 * which fills the list and keeps the beans in staffs. Tapping a row asks for that person's Sky Eye
 * details, and the reply opens SkyEyeStuffInfoActivity with the returned bean.
 */
package com.garratia.sun.module.index.eye;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.httpbackground.AddressBookHttp;
import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.bean.StaffBean;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.http.CustomHttpUtils;

/**
 * 天眼"人员"页：按姓名在当前天眼公司（ProjectFragment 记下的 entId）里找人，
 * 点击后取其在天眼各项目中的职务，打开人员详情
 */
public class StaffFragment extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private ListView listView;
	/**
	 * Created in onActivityCreated, so a search or a row tap before that step would find it null.
	 */
	private AddressBookHttp http;
	/**
	 * Aligned by index with the rows shown, and replaced as a whole on each search result.
	 */
	private List<StaffBean> staffs = new ArrayList<StaffBean>();

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// An arg1 other than 0 is treated as a failure. A null payload or a detached fragment
			// is dropped too, since getActivity is needed to build the adapter or the Intent.
			if (msg.arg1 != 0 || msg.obj == null || getActivity() == null) {
				return;
			}
			if (msg.what == AddressBookHttp.SEARCH_STAFF_BY_KEY) {
				staffs = (List<StaffBean>) msg.obj;
				List<String> names = new ArrayList<String>();
				for (StaffBean staff : staffs) {
					// Example: the office "manager,engineer," shows after the name and two spaces
					// as "manager、engineer".
					names.add(staff.getName() + "  " + Utility.isContainComma(staff.getOffice(), true));
				}
				listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			} else if (msg.what == AddressBookHttp.GET_STAFF_INFO) {
				Intent intent = new Intent(getActivity(), SkyEyeStuffInfoActivity.class);
				// The payload must be Serializable, or this cast throws.
				intent.putExtra("bean", (java.io.Serializable) msg.obj);
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText search = new EditText(inflater.getContext());
		search.setSingleLine(true);
		search.setHint("请输入人员姓名进行查找");
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search.setOnEditorActionListener(this);
		listView = new ListView(inflater.getContext());
		listView.setOnItemClickListener(this);
		layout.addView(search);
		layout.addView(listView);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		http = new AddressBookHttp(getActivity(), new CustomHttpUtils<String>(getActivity()), handler);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			try {
				http.searchStaff(v.getText().toString().trim(), new SetPersonInfo(getActivity()).getSkyEyeSaveCompanyEntId(), 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Returning true consumes the action, so the default editor handling does not run.
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes staffs, which matches the adapter rows built from the same list.
		http.getStuffInfoFromSkyEye(staffs.get(position).getStaffMemberNum());
	}
}
