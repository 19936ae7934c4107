/*
 * Shows a group's notices in a ListView and reloads them from MyGroupHttp on every onResume.
 * Replies come to mHandler, which either replaces the adapter's rows or completes a delete. Group
 * creators also get a create button, which opens GroupNoticeCreateActivity, and a long-press
 * delete with a confirm step. Any successful create or delete sets RESULT_OK so the caller can
 * refresh. Each row shows up to three lines of content, with a more/collapse toggle whose state is
 * kept on the notice bean.
 */
package com.garratia.sun.module.address.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.sun.R;
import com.garratia.sun.common.ViewHolder;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.custom.CustomDoubleButtonDialog;
import com.garratia.util.SystemTool;
import com.garratia.util.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsondata.groupitem.GroupNoticeBean;
import jsondata.result.CodeInfo;

import reconstruction.controller.shared.BaseActivity;

/**
 * 关于群组 ：群公告
 *
 */
public class GroupNoticeListActivity extends BaseActivity {

    /**
     * Passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_NOTICES_ADD = 101;
    private String groupId;
    private boolean isGroupCreator;
    
    private CustomDoubleButtonDialog mDeleteDialog;
    private NoticeAdapter noticeAdapter;
    private CancelableProgressDialog progress;
    private MyGroupHttp myGroupHttp;
    /**
     * Row index saved when a delete is confirmed and used later, when the delete reply arrives, to
     * remove that row.
     */
    private int delPosition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_list);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        isGroupCreator = getIntent().getBooleanExtra("EXTRA_GROUP_CREATOR", false);
        initview();
        myGroupHttp = new MyGroupHttp(this, mHandler);
        // Cancelling the dialog calls myGroupHttp.doCancel(), unlike the create screen where
        // cancel does nothing.
        progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
			
			@Override
			public void doCancel() {

				myGroupHttp.doCancel();
					
			}
		});
        // The dialog is shown only here. The first fetch happens in onResume, which follows
        // onCreate, and later resumes fetch again without showing it.
        progress.show();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Fetching on every resume makes a notice added in the create screen appear on return.
    	myGroupHttp.doGetGroupNoticeList(groupId);
    }
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	progress.hide();
        	switch (msg.what) {
				case MyGroupHttp.TO_GET_GROUP_NOTICE_LIST:
					if(msg.obj!=null){
						// Clears the old rows before adding the new ones, so a refetch replaces
						// the list instead of appending duplicates.
						noticeAdapter.cleardata();
						@SuppressWarnings("unchecked")
							HashMap<String,Object> hashmap = (HashMap<String,Object>)msg.obj;
						@SuppressWarnings("unchecked")
						List<GroupNoticeBean> notices = (List<GroupNoticeBean>) hashmap.get("list");
						noticeAdapter.addGroupNotice(notices);
					}else{
						Toast.makeText(GroupNoticeListActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
					}
				break;
				case MyGroupHttp.TO_GET_GROUP_NOTICE_DELETE:
						// The dialog was already dismissed when the delete was confirmed, so this
						// hide has no visible effect.
						mDeleteDialog.hide();// 关闭dialog
						CodeInfo info = (CodeInfo) msg.obj;
						if(info.getCode() == 200){
							ToastManager.showLong(GroupNoticeListActivity.this, "删除成功");
							// Removes the row by the index saved at confirm time rather than
							// refetching the list.
							noticeAdapter.beans.remove(delPosition);
							noticeAdapter.notifyDataSetChanged();
							setResult(RESULT_OK);
						}else{
							ToastManager.showLong(GroupNoticeListActivity.this, "没有删除成功，请重试！");
						}
				break;
				default:
				break;
			}	
        }
    };
    private void initview() {
        //创建
        if (isGroupCreator) {
        	TextView btnCreateNotice = addTitleRightButton("创建");
            btnCreateNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupNoticeListActivity.this, GroupNoticeCreateActivity.class);
                    intent.putExtra("EXTRA_GROUP_ID", groupId);
                    startActivityForResult(intent, REQUEST_CODE_NOTICES_ADD);
                }
            });
        }
        ListView lvNotices = (ListView) findViewById(R.id.group_notice_list_lv_items);
        lvNotices.setAdapter(noticeAdapter = crateAdapter());
        lvNotices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
			//删除
				if (isGroupCreator) {
					mDeleteDialog = new CustomDoubleButtonDialog(GroupNoticeListActivity.this, R.style.ActionSheet, R.string.notice, R.string.delete_group_bulletin);
           mDeleteDialog.setOnLeftButtonClickListener(R.string.cancel, new View.OnClickListener() {
               public void onClick(View v) {
            	   mDeleteDialog.dismiss();
               }
           });
           mDeleteDialog.setOnRightButtonClickListener(R.string.check, new View.OnClickListener() {
               public void onClick(View v) {
            	   mDeleteDialog.dismiss();//关闭dialog，开启停留到网络操作
            	   progress.show();
            	   delPosition= position;
            	   // Deletes the notice whose id belongs to the row that was long-pressed.
            	   myGroupHttp.doGetGroupNoticeDel(noticeAdapter.beans.get(position).getNoticeid());//传递删除参数
               }
           });
           mDeleteDialog.show();
				}
				return false;
			}
       });
        TextView tvDelete = new TextView(this);
		tvDelete.setBackgroundResource(R.color.white);
        tvDelete.setText(getString(R.string.delete));
        int padding = SystemTool.dip2px(this, 10);
        tvDelete.setPadding(padding, padding, padding, padding);
        tvDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTitle(R.string.address_group_notice_list_label);
        setTitleCenter();
	}

	private NoticeAdapter crateAdapter() {
        return new NoticeAdapter();
    }

    private class NoticeAdapter extends BaseAdapter {
    	
        private List<GroupNoticeBean> beans = new ArrayList<GroupNoticeBean>();

        @Override
        public int getCount() {
            // getItem returns null and getItemId returns 0, so rows are reached only through
            // beans.
            return beans != null ? beans.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_notice_item, null);
            }
            final TextView tvDate = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_group_notice_tv_date);
            TextView tvName = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_group_notice_tv_name);
            TextView tvTitle = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_group_notice_tv_title);
            final TextView tvContent = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_group_notice_tv_content);
            final TextView tvMore = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_group_notice_tv_more);
            final ImageView ivMore = (ImageView) ViewHolder.getViewHandle(convertView, R.id.adapter_group_notice_tv_more_icon);
            final GroupNoticeBean groupNoticeBean = beans.get(position);
			try {
				// The manager name is decoded twice and the date, title and content once each; an
				// encoding failure skips the rest of the binding, including the toggle listener.
				tvDate.setText(URLDecoder.decode(groupNoticeBean.getCreate_time(),"UTF-8"));
				tvTitle.setText(URLDecoder.decode(groupNoticeBean.getTitle(),"UTF-8"));
				tvName.setText(URLDecoder.decode(URLDecoder.decode(groupNoticeBean.getManager(),"UTF-8"),"UTF-8"));
				tvContent.setText(URLDecoder.decode(groupNoticeBean.getContent(),"UTF-8"));
			// Runs after layout so getLineCount gives the real wrapped count. Here "collapsed"
			// true means the full text is shown. hasMore stays true once set, so a recycled row
			// keeps its toggle. For example, a 5-line notice first shows 3 lines with "more"; a
			// tap shows all 5 with "collapse"; a second tap goes back to 3.
			tvContent.post(new Runnable() {
                @Override
                public void run() {
                	if(!groupNoticeBean.isCollapsed()){
                		if((tvContent.getLineCount()>3 && !groupNoticeBean.isHasMore()) || groupNoticeBean.isHasMore()){
                        	tvMore.setVisibility(View.VISIBLE);
                        	ivMore.setVisibility(View.VISIBLE);
                            tvContent.setMaxLines(3);
                            groupNoticeBean.setHasMore(true);
                            tvMore.setText(R.string.list_more);
        				}else{
        					tvMore.setVisibility(View.GONE);
        					ivMore.setVisibility(View.GONE);
        					tvContent.setMaxLines(Integer.MAX_VALUE);
        				}
                	}else{
                		tvMore.setVisibility(View.VISIBLE);
                		ivMore.setVisibility(View.VISIBLE);
                    	tvContent.setMaxLines(Integer.MAX_VALUE);
                        tvMore.setText(R.string.list_collapse);
                	}
        		}
        	});
			// Flips the bean's flag as well as the view, so the state survives when the row is
			// recycled and rebound.
			tvMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(groupNoticeBean.isCollapsed()){
						groupNoticeBean.setCollapsed(false);
						tvContent.setMaxLines(3);
	            		tvMore.setText(R.string.list_more);
					}else{
						groupNoticeBean.setCollapsed(true);
						tvContent.setMaxLines(Integer.MAX_VALUE);
		            	tvMore.setText(R.string.list_collapse);
					}

				}
			});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            return convertView;
            }
        
        public void addGroupNotice(List<GroupNoticeBean> objects) {
            if (objects != null) {
                beans.addAll(objects);
                notifyDataSetChanged();
            }
        }
        /**
         * Empties the list and refreshes the ListView, leaving it ready for addGroupNotice.
         */
        public void cleardata() {
        	beans.remove(beans);
        	beans.clear();
        	notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_NOTICES_ADD:
            if (resultCode == RESULT_OK) {
            	// Forwards a successful create to this screen's caller; the rows themselves reload
            	// in onResume.
            	setResult(RESULT_OK);
            }
            break;
        default:
        	break;
        }
    }
    
}
