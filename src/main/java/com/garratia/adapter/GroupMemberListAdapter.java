/*
 * Binds group member records to list rows that show name, position, department, company, an
 * avatar, a manager badge, a delete icon and a selection checkbox. Two flags set at construction
 * drive each bind: the delete flag shows delete icons and limits row clicks, and the select flag
 * shows checkboxes and turns row clicks into toggles. Selection state is kept on each member bean
 * and mirrored as display names in a list the host reads back through getSelectMemberNameList.
 * Row, avatar and delete taps are passed on to the session helper or to the hosting
 * GroupMemberListActivity.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.Assistant.SessionAdapterHelper;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.httpbackground.CreateMeetingHttp;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.module.address.group.GroupMemberListActivity;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jsondata.groupitem.GroupMemberBean;

import reconstruction.utils.user.HeadIconDownUtils;

public class GroupMemberListAdapter extends BaseAdapter {
    private LayoutInflater mlayoutInflater;
    /**
     * Usernames that get the manager badge, parsed from the semicolon-separated creator string;
     * stays null when no creator string is given, and then no row shows the badge.
     */
    private List<String> creator;
    private SessionAdapterHelper mAdapterHelper;
    ListView gridView;
    private boolean isdelete = false;
    /**
     * Display names of the members selected in select mode; the click listeners add and remove
     * entries here as they flip each bean's checked flag.
     */
    private ArrayList<String> mSelectMemberNameList = new ArrayList<String>();
    private HashMap<String, Boolean> mCheckedMap = new HashMap<String, Boolean>();

    public Activity act;
    private List<GroupMemberBean> member_list;
    private HeadIconDownUtils iconDownUtils;// 头像下载工具
    /**
     * When true, rows show checkboxes and a row tap toggles selection instead of opening the
     * member's profile.
     */
    private boolean isSelectPeople = false;

    public GroupMemberListAdapter(Activity act,
                                  List<GroupMemberBean> Memberlist, boolean isdelete, Handler handler, ListView gridview, String creator, boolean isSelectPeople) {
        this.act = act;
        member_list = Memberlist;
        this.isdelete = isdelete;
        mlayoutInflater = LayoutInflater.from(act);
        new MyGroupHttp(act, handler);
        this.gridView = gridview;
        this.isSelectPeople = isSelectPeople;
        if (creator != null)
            this.creator = Arrays.asList(creator.split("[;]"));
        mAdapterHelper = new SessionAdapterHelper(act);
        new CreateMeetingHttp(act, handler);
        iconDownUtils = HeadIconDownUtils.getInstance(act);
    }

    @Override
    public int getCount() {
        return member_list.size();
    }

    @Override
    public Object getItem(int item) {
        // Returns the position itself, not the member; callers that need the bean use
        // getGroupMemberBean.
        return item;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    public GroupMemberBean getGroupMemberBean(int position) {
        return member_list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupMemberBean bean = member_list.get(position);
        final ViewItem viewitem;
        // Views are inflated once per recycled row and their children cached in a ViewItem tag, so
        // later binds only reset contents and listeners.
        if (convertView == null) {
            viewitem = new ViewItem();
            convertView = mlayoutInflater.inflate(
                    R.layout.group_member_item_layout, parent, false);
            viewitem.head = (RoundTextView) convertView
                    .findViewById(R.id.group_detail_adapter_head);
            viewitem.company = (TextView) convertView
                    .findViewById(R.id.group_detail_adapter_company);
            viewitem.delete = (ImageView) convertView
                    .findViewById(R.id.group_delete);
            viewitem.manager = (TextView) convertView
                    .findViewById(R.id.manager);
            viewitem.name = (TextView) convertView
                    .findViewById(R.id.group_detail_adapter_name);
            viewitem.position = (TextView) convertView
                    .findViewById(R.id.group_detail_adapter_position);
            viewitem.department = (TextView) convertView
                    .findViewById(R.id.group_detail_adapter_department);
            viewitem.checkBox = (CheckBox) convertView
                    .findViewById(R.id.group_member_checkBox);
            convertView.setTag(viewitem);
        } else {
            viewitem = (ViewItem) convertView.getTag();
        }
        // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep the same layout in
        // both modes.
        if (!isSelectPeople) {
            viewitem.checkBox.setVisibility(View.INVISIBLE);
        } else {
            viewitem.checkBox.setVisibility(View.VISIBLE);
        }

        if (bean != null) {
            final String username = bean.getUsername();
            // A null name, position or department becomes an empty string before HTML entities are
            // decoded, which also clears text left over from a recycled row.
            final String realName = Tool.decodeHtmlCode(bean.getName() == null ? ""
                    : bean.getName());
            viewitem.name.setText(realName);

            viewitem.position.setText(Tool.decodeHtmlCode(bean.getPosition() == null ? ""
                    : bean.getPosition()));

            viewitem.department.setText(Tool.decodeHtmlCode(bean.getDepartment() == null ? ""
                    : bean.getDepartment()));

            // The username tag lets the delete listener check that the row holds a member before
            // it acts.
            viewitem.delete.setTag(username);
            // The signed-in account from Agreement.getaccount never gets a delete icon, so the
            // current user's own row never offers deletion.
            if (isdelete && (!username.equals(Agreement.getaccount(act)))) {
                viewitem.delete.setVisibility(View.VISIBLE);
            } else {
                viewitem.delete.setVisibility(View.INVISIBLE);
            }
            // Empty usernames are skipped, so a blank entry in the creator list cannot put the
            // badge on them.
            if (!TextUtils.isEmpty(username) && creator != null && creator.contains(username)) {
                viewitem.manager.setVisibility(View.VISIBLE);
            } else {
                viewitem.manager.setVisibility(View.GONE);
            }

            iconDownUtils.downHeadIcon(viewitem.head, username, realName, false);

            viewitem.company.setText(Tool.decodeHtmlCode(bean.getCompany()));

            // Checked state lives on the bean, so restoring it here keeps the box right after its
            // view is recycled for another member.
            viewitem.checkBox.setChecked(bean.isChecked());
            // A direct tap has already flipped the box, so this listener only brings the bean and
            // the selected-name list in line with it.
            viewitem.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bean.isChecked()) {
                        // Entries are display names, so removal matches by name value.
                        mSelectMemberNameList.remove(realName);
                        bean.setChecked(false);

                    } else {
                        mSelectMemberNameList.add(realName);
                        bean.setChecked(true);
                    }

                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // In select mode the whole row acts as the checkbox, updating the bean, the
                    // name list and the visible box together.
                    if (isSelectPeople) {
                        if (bean.isChecked()) {
                            mSelectMemberNameList.remove(realName);
                            bean.setChecked(false);
                            viewitem.checkBox.setChecked(false);
                        } else {
                            mSelectMemberNameList.add(realName);
                            bean.setChecked(true);
                            viewitem.checkBox.setChecked(true);
                        }
                    } else {
                        // Outside select mode a row opens the member's profile, but with delete
                        // mode on only the current user's own row still does.
                        if ((isdelete && (username.equals(Agreement.getaccount(act))))
                                || !isdelete) {
                            // Profile opening from a row tap happens only when the adapter is
                            // hosted by GroupMemberListActivity.
                            if (act != null && act instanceof GroupMemberListActivity) {
                                mAdapterHelper.clickUserIcon(username, bean.getName(), null, 0);
                            }
                        }
                    }
                }
            });

        }
        // The avatar opens the member's profile whatever the delete or select mode.
        viewitem.head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdapterHelper.clickUserIcon(bean.getUsername(), bean.getName(),
                        null, 0);
            }
        });

        // Listeners are set again on every bind so the captured position and bean match the member
        // now shown in this recycled row; the delete tap passes that position, not the tagged
        // username, to deleteGroupMember.
        viewitem.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getTag() != null && view.getTag() instanceof String) {
                    String uname = (String) view.getTag();
                    if (act != null && act instanceof GroupMemberListActivity) {
                        GroupMemberListActivity a = (GroupMemberListActivity) act;
                        a.deleteGroupMember(position);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * A changed mode shows only on rows bound afterwards, such as after the host refreshes the
     * list.
     */
    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public boolean isIsdelete() {
        return isdelete;
    }

    /**
     * Returns the live list, so the caller sees later toggles, and its own edits change what the
     * listeners update.
     */
    public ArrayList<String> getSelectMemberNameList() {
        return mSelectMemberNameList;
    }

    /**
     * Replaces the list the click listeners add to and remove from; the beans' checked flags are
     * left as they are.
     */
    public void setSelectMemberNameList(ArrayList<String> mSelectMemberNameList) {
        this.mSelectMemberNameList = mSelectMemberNameList;
    }

    /**
     * Holder cached in each row view's tag to avoid repeated findViewById lookups.
     */
    public class ViewItem {
        public RoundTextView head;
        public TextView company;
        public TextView name;
        public TextView position;
        public TextView department;
        public TextView manager;
        public ImageView delete;
        public CheckBox checkBox;
    }

    private ImageDownloadListener listener = new ImageDownloadListener() {

        @Override
        public void onImageDownloadSuccessfully(int reqId, String url,
                                                String tag, Bitmap bmp) {

            ImageView imageView = (ImageView) gridView
                    .findViewWithTag(tag);
            if (imageView != null) {
                if (bmp == null) {
                    imageView.setImageResource(R.drawable.default_headimage);
                } else {
                    imageView.setImageBitmap(bmp);
                }
            }

        }

        @Override
        public void onImageDownloadFailed(int reqId, String url, String tag) {


        }
    };

}
