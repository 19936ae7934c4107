package com.garratia.sun.module.index.eye;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garratia.httpbackground.AddressBookHttp;
import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.bean.StaffBean;

import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.http.CustomHttpUtils;

/**
 * 天眼"人员"页：页面显示时列出当前天眼公司（ProjectFragment 记下的 entId）的员工，
 * 点击员工后取其在天眼各项目中的职务，打开人员详情
 */
public class StaffFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private AddressBookHttp http;
	private List<StaffBean> staffs = new ArrayList<StaffBean>();

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != 0 || msg.obj == null || getActivity() == null) {
				return;
			}
			if (msg.what == AddressBookHttp.GET_STAFF_LIST) {
				staffs = (List<StaffBean>) msg.obj;
				List<String> names = new ArrayList<String>();
				for (StaffBean staff : staffs) {
					names.add(staff.getName() + "  " + Utility.isContainComma(staff.getOffice(), true));
				}
				listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			} else if (msg.what == AddressBookHttp.GET_STAFF_INFO) {
				Intent intent = new Intent(getActivity(), SkyEyeStuffInfoActivity.class);
				intent.putExtra("bean", (java.io.Serializable) msg.obj);
				startActivity(intent);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(inflater.getContext());
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		http = new AddressBookHttp(getActivity(), new CustomHttpUtils<String>(getActivity()), handler);
		if (getUserVisibleHint()) {
			loadStaff();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && http != null) {
			loadStaff();
		}
	}

	private void loadStaff() {
		String entId = new SetPersonInfo(getActivity()).getSkyEyeSaveCompanyEntId();
		if (entId != null) {
			http.getStaffList(0, entId, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		http.getStuffInfoFromSkyEye(staffs.get(position).getStaffMemberNum());
	}
}
