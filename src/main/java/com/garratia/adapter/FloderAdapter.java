/*
 * Lists folder entries by name, with one text view per row, and reuses row views through a holder
 * stored as the view's tag.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.List;

import jsondata.choice.floderBean;

public class FloderAdapter extends BaseAdapter{

	private List<floderBean> itemlist = new ArrayList<floderBean>();
	private LayoutInflater mlayoutInflater;
	Activity context;//父级
	Context con;
	
	public FloderAdapter(Context con,List<floderBean> list) {
		this.mlayoutInflater = LayoutInflater.from(con);
		this.itemlist = list;
		this.con = con;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws no rows instead of failing.
		return itemlist ==null?0:itemlist.size();
	}

	@Override
	public Object getItem(int postion) {
		return itemlist.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parentView) {
		
		floderBean bean = itemlist.get(postion);
		ViewItem viewitem = null;
		if(convertView==null){
			viewitem = new ViewItem();
			// Passing the parent with attach set to false gives the row the parent's layout params
			// without adding it to the parent.
			convertView = mlayoutInflater.inflate(R.layout.floder_adapter_layout, parentView, false);
			viewitem.floder = (TextView)convertView.findViewById(R.id.photo_name);
			convertView.setTag(viewitem);
		}else{
			viewitem = (ViewItem)convertView.getTag();
		}
		// A null entry skips binding and leaves the row's current text in place.
		if(bean!=null){
			viewitem.floder.setText(bean.getName());
		}
		return convertView;
	}
	
	public class ViewItem{
		public TextView floder;
	}

}
