/*
 * Lists companies from a MutilCompanyBean list as rows of a popup and lets a tap make one the
 * current choice. getView inflates or reuses a row, shows the company name with the pull-down
 * arrow hidden, and attaches a click listener. The listener writes the name into the TextView
 * given to the constructor, passes the name to SetPersonInfo, and dismisses the PopupWindow also
 * given there.
 */
package com.garratia.sun.module.idolcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratia.mytools.SetPersonInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;

import java.util.List;

public class MutilCompanyAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater inflater;
	private List<MutilCompanyBean> companyArray;
	private TextView text;
	private String entId;
	private PopupWindow popup;
	PopupWindow window;
	
	/**
	 * The list is kept by reference, not copied, so later changes to it appear once
	 * notifyDataSetChanged runs.
	 */
	public MutilCompanyAdapter(Context con,List<MutilCompanyBean> companyArray,TextView text,PopupWindow window) {
		this.con = con;
		this.companyArray = companyArray;
		this.inflater = LayoutInflater.from(con);
		this.text = text;
		this.window = window; 
	}

	@Override
	public int getCount() {
		return companyArray.size();
	}

	@Override
	public Object getItem(int position) {
		return companyArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not company ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cabinets_expand_group_view,
					null);
			holder.popupLinear = (LinearLayout) convertView.findViewById(R.id.popup_linear);
			holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
			holder.image = (ImageView) convertView.findViewById(R.id.pull_down);
			
			// The ViewHolder rides on the view tag so findViewById runs only when a row is first
			// inflated.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row layout takes its position as view id, so the fourth row gets id 3, and a
		// recycled row is renumbered on each bind.
		holder.popupLinear.setId(position);
		holder.companyName.setText(companyArray.get(position).getCompanyName());
		holder.image.setVisibility(View.GONE);
		// A new listener is set on every bind so the captured position matches the row now shown,
		// not the one a recycled view held before.
		holder.popupLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				text.setText(companyArray.get(position).getCompanyName());
				entId = companyArray.get(position).getCompanyId();
				SetPersonInfo set = new SetPersonInfo(con);
				set.putCabinetsSaveCompany(companyArray.get(position).getCompanyName());
				window.dismiss();
				MutilCompanyAdapter.this.notifyDataSetChanged();
				
			}
		});
		
	
		
		
		
		return convertView;
	}

	public class ViewHolder {
		LinearLayout popupLinear;
		TextView companyName;
		ImageView image;
	}

}
