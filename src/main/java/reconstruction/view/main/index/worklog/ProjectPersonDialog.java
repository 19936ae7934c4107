/*
 * Shows a dialog of staff grouped by organisation, one titled grid per OrgUsersBean, and reports
 * the person picked. Only the constructor that takes a list builds the content. It sets the header
 * from the org at showPosition, makes the right header area close the dialog, and adds the grids.
 * Tapping a cell reads the org from the grid's tag, picks the staff member at that position,
 * notifies the listener, refreshes the header and closes the dialog.
 */
package reconstruction.view.main.index.worklog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garratia.sun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import reconstruction.model.address.StaffBean;
import reconstruction.model.main.index.worklog.OrgUsersBean;

public class ProjectPersonDialog extends Dialog {
	private Activity mContext;
	private TextView personTv;
	private OnSelectItemListener onSelectItemListener;
	private LinearLayout gridsView;
	private OrgUsersBean mOrgUsersBean;
	private List<OrgUsersBean> mOrgUsersList;

	public ProjectPersonDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ProjectPersonDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * showPosition must be a valid index into a non-null list, or list.get throws.
	 */
	public ProjectPersonDialog(Activity context, int showPosition, List<OrgUsersBean> list) {
		super(context, R.style.ActionSheet);

		mOrgUsersList = list;
		mContext = context;
		mOrgUsersBean = list.get(showPosition);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.worklog_project_layout,
				null);

		personTv = (TextView) contentView
				.findViewById(R.id.head_choose_tv_right_person);
		// Must run after personTv is found, since updateSelectUser writes into it.
		updateSelectUser();

		contentView.findViewById(R.id.head_choose_layout_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		gridsView = (LinearLayout) contentView
				.findViewById(R.id.project_layout);
		initGrid();

		setContentView(contentView);
	}

	private void updateSelectUser()
	{
		// Shows the first staff member of the selected org, then a slash, then the org name, e.g.
		// "Staff1/OrgA"; the org needs at least one staff member.
		personTv.setText(mOrgUsersBean.getStaffList().get(0).getName() + "/"
				+ mOrgUsersBean.getName());
	}

	private void initGrid() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Each org gets its own grid, added below the previous one in list order.
		for (OrgUsersBean orgUsersBean : mOrgUsersList) {
			List<StaffBean> staffList = orgUsersBean.getStaffList();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

			// A null staff list yields an empty grid whose title is still shown.
			if (null != staffList) {
				for (StaffBean staffBean : staffList) {
					Map<String, Object> map = new HashMap<String, Object>();

					// The "title" key matches the from-array below, so SimpleAdapter puts each
					// name into the item's text view.
					map.put("title", staffBean.getName());
					items.add(map);
				}
			}

			SimpleAdapter adapter = new SimpleAdapter(getContext(), items,
					R.layout.worklog_project_grid_item_layout,
					new String[] { "title" },
					new int[] { R.id.worklog_project_grid_item_text });

			View gridLayout = inflater.inflate(R.layout.worklog_project_grid_layout, null);

			TextView textView = (TextView) gridLayout
					.findViewById(R.id.worklog_project_grid_title);
			textView.setText(orgUsersBean.getName());

			GridView gridview = (GridView) gridLayout
					.findViewById(R.id.worklog_project_gridview);

			// The tag carries the grid's org, so the click handler knows which org the tapped cell
			// belongs to.
			gridview.setTag(orgUsersBean);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					// The selection is recorded only when a listener is set, but the dialog is
					// dismissed either way.
					if (onSelectItemListener != null) {
						// The selected org is replaced before updateSelectUser, so the header is
						// rebuilt from the tapped grid's org.
						mOrgUsersBean = (OrgUsersBean) parent.getTag();
						// Position indexes the staff list directly, since grid items were built
						// from it in the same order.
						StaffBean staffBean = mOrgUsersBean.getStaffList().get(position);
						onSelectItemListener.onSelectItem(mOrgUsersBean, staffBean);
						updateSelectUser();
					}
					dismiss();
				}
			});

			gridsView.addView(gridLayout);
		}
	}

	// 选中人员后的回调
	public interface OnSelectItemListener {
		public void onSelectItem( OrgUsersBean orgUsersBean, StaffBean staffBean);
	}

	public OnSelectItemListener getOnSelectItemListener() {
		return onSelectItemListener;
	}

	public void setOnSelectItemListener(
			OnSelectItemListener listener) {
		this.onSelectItemListener = listener;
	}
}
