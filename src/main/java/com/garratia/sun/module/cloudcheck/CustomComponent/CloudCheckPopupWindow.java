/*
 * Builds a popup list of expert names and forwards taps to a CloudCheckPopupItemClick. getWindow
 * wires a ListView, an adapter over the given data and an item listener, then wraps them in a
 * focusable PopupWindow that can play an entry animation. The listener field is read at tap time,
 * so it can be set before or after the window is built.
 */
package com.garratia.sun.module.cloudcheck.CustomComponent;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.ExpertListBean;

import java.util.ArrayList;

/**
 * 专家选择弹窗：列出专家姓名，点击一项回调 CloudCheckPopupItemClick
 */
public class CloudCheckPopupWindow {
	private CloudCheckPopupItemClick listener;

	public void setOnCheckDialogContentClick(CloudCheckPopupItemClick listener) {
		this.listener = listener;
	}

	/**
	 * data must be non-null. The adapter reads it directly and holds it by reference, without
	 * copying.
	 */
	public PopupWindow getWindow(Activity activity, int width, int height, final TranslateAnimation animation,
			final ArrayList<ExpertListBean> data) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final ListView list = (ListView) inflater.inflate(R.layout.popup_window_cloud_check_layout, null);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public ExpertListBean getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the row view when one is given. The cast requires the root of
				// wrap_content_textview to be a TextView.
				TextView text = (TextView) (convertView != null ? convertView
						: inflater.inflate(R.layout.wrap_content_textview, parent, false));
				text.setText(getItem(position).getPersonName());
				return text;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Passes the bean at the tapped position along with the standard item-click
					// arguments. Taps with no listener set are ignored.
					listener.onCheckPopupItemClick(data.get(position), parent, view, position, id);
				}
			}
		});
		// Focusable, so the popup takes key focus. The three-argument showAsDropDown is overridden
		// to start the animation after showing, and showAtLocation does not start it.
		PopupWindow window = new PopupWindow(list, width, height, true) {
			@Override
			public void showAsDropDown(View anchor, int xoff, int yoff) {
				super.showAsDropDown(anchor, xoff, yoff);
				if (animation != null) {
					list.startAnimation(animation);
				}
			}
		};
		// A background drawable is needed for outside touches to dismiss the window on older
		// Android versions.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		return window;
	}

	public interface CloudCheckPopupItemClick {
		void onCheckPopupItemClick(ExpertListBean bean, AdapterView<?> parent, View view, int position, long id);
	}
}
