/*
 * Lists group users as checkable rows for picking experts. Check state lives in the activity's
 * static checkPos map, keyed by row position, and chosen users live in its static checklist. With
 * key "1", several users can be checked. Checking adds the user to checklist unless one with the
 * same user name is already there, and unchecking removes it. Each such change re-sets
 * people_grid's adapter so the chosen-members grid redraws. With any other key, checking a row
 * sets every other position in checkPos to false, which gives single selection.
 */
package com.garratia.sun.module.cloudcheck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.GroupUserBean;
import com.garratia.sun.module.cloudcheck.CloudCheckPanelChooseExpertsActivity;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.util.List;

public class CloudCheckChooseExpertsAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater mlayoutInflater;
	public List<GroupUserBean> list;
	/**
	 * Selection mode. "1" means multi-select with checklist upkeep. Any other value, null
	 * included, means single select, since the comparison is "1".equals(key).
	 */
	public String key;
	/**
	 * Adapter of the chosen-members grid. In multi-select mode it is set on people_grid again
	 * after each check change.
	 */
	public CloudCheckPanelChooseExpertsActivity.CloudCheckExpertGroupAdapter expertGroupAdapter;
	public CloudCheckChooseExpertsAdapter(Context con, List<GroupUserBean> list, String key, CloudCheckPanelChooseExpertsActivity.CloudCheckExpertGroupAdapter expertGroupAdapter) {
		this.con = con;
		mlayoutInflater = LayoutInflater.from(con);
		this.list = list;
		this.key=key;
		this.expertGroupAdapter=expertGroupAdapter;
	}

	@Override
	public int getCount() {
		// The list must be non-null here. No null guard is applied.
		return list.size();
	}

	@Override
	public GroupUserBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GroupUserBean groupUserBean=list.get(position);
		// convertView is ignored, so every call inflates a new row and attaches a fresh listener
		// to a fresh checkbox.
		View	view = mlayoutInflater.inflate(R.layout.cloud_check_panel_choose_experts_listview_item,null);
		final ViewHolder holder = new ViewHolder();
		holder.rl= (RelativeLayout) view.findViewById(R.id.rl);
		holder.name= (TextView) view.findViewById(R.id.name);
		holder.head_image=(RoundTextView)view.findViewById(R.id.head_image);
		holder.checkb = (CheckBox) view.findViewById(R.id.check_score);
		view.setTag(holder);
		holder.name.setText(groupUserBean.getRoleName());
		holder.head_image.setBackgroundResource(R.drawable.notification_header_photo);
		// The position is kept on the checkbox so the shared listener logic can read which row
		// fired.
		holder.checkb.setTag(position);
		// The checked state is applied before any listener is attached, so this setChecked does
		// not trigger onCheckedChanged. checkPos is expected to hold an entry for every position.
		if (CloudCheckPanelChooseExpertsActivity.checkPos.get(position)) {
			holder.checkb.setChecked(true);
		} else {
			holder.checkb.setChecked(false);
		}
		holder.checkb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
                    if("1".equals(key)) {
                        CloudCheckPanelChooseExpertsActivity.checkPos.put((Integer) buttonView.getTag(), true);
						// Only the pass where i equals the tagged position does any work. That
						// pass scans checklist for a matching user name, so checking the same user
						// twice still leaves a single entry.
						for (int i = 0; i < CloudCheckPanelChooseExpertsActivity.checkPos.size(); i++) {
							if (i == (Integer) buttonView.getTag()) {
								Boolean isbreak=false;
								for(int j=0;j<CloudCheckPanelChooseExpertsActivity.checklist.size();j++){
									if(list.get(i).getUserName().equals(CloudCheckPanelChooseExpertsActivity.checklist.get(j).getUserName())){
										isbreak=true;
										break;
									}
								}
								if(!isbreak){
									CloudCheckPanelChooseExpertsActivity.checklist.add(list.get(i));
								}
                            }
						}
						// Reassigning expertGroupAdapter rebuilds the grid of chosen members. notifyDataSetChanged
						// then redraws these rows from checkPos.
						CloudCheckPanelChooseExpertsActivity.people_grid.setAdapter(expertGroupAdapter);
						notifyDataSetChanged();
                    }else{
                        for (int i = 0; i < CloudCheckPanelChooseExpertsActivity.checkPos.size(); i++) {

                            if(i==(Integer) buttonView.getTag()){
                                CloudCheckPanelChooseExpertsActivity.checkPos.put((Integer) buttonView.getTag(), true);
                            }else{
                                CloudCheckPanelChooseExpertsActivity.checkPos.put(i, false);
                            }
                        }
                            // Redraws every row from checkPos so the previously checked row now
                            // shows unchecked.
                            notifyDataSetChanged();
                    }
				}else{

                    if("1".equals(key)) {
						CloudCheckPanelChooseExpertsActivity.checkPos.put((Integer) buttonView.getTag(), false);
						for (int i = 0; i < CloudCheckPanelChooseExpertsActivity.checkPos.size(); i++) {
							if (i == (Integer) buttonView.getTag()) {
								// Removal goes through GroupUserBean's equals on the list's own
								// object. The add path matches on user name instead.
								CloudCheckPanelChooseExpertsActivity.checklist.remove(list.get(i));
								break;
							}
						}
						CloudCheckPanelChooseExpertsActivity.people_grid.setAdapter(expertGroupAdapter);
						notifyDataSetChanged();
                    }else{
                        // In single-select mode, unchecking only clears this row's entry and does
                        // not redraw.
                        CloudCheckPanelChooseExpertsActivity.checkPos.put((Integer) buttonView.getTag(), false);
                    }

				}

			}
		});
		return view;
	}
	public class ViewHolder {
		public RelativeLayout rl;
		public TextView name;
		public RoundTextView head_image;
		public CheckBox checkb;
	}

}
