/*
 * Shows the detail of one cloud-check message: its rectification items with their attachments,
 * plus a list of all attachments. It also lets the user send a written reply. Loading starts when
 * the fragment is visible to the user, either from setUserVisibleHint or from onActivityCreated,
 * whichever comes first with visibility. The server's reply comes back through
 * getProjectModifyReplyInfo, which fills both lists. The commit button opens a dialog whose
 * confirm action sends the reply text.
 */
package com.garratia.sun.module.cloudcheck;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckMessageBean;
import com.garratia.sun.module.cloudcheck.Bean.RectificationItemWithAccessoryBean;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomDialog;
import com.garratia.sun.module.cloudcheck.CustomListView.AccessoryListView;
import com.garratia.sun.module.cloudcheck.CustomListView.RectificationItemWithAccessoryListView;
import com.garratia.sun.module.index.notifycation.MessageContentBaseFragment;
import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class CloudCheckMessageBoxFragment extends MessageContentBaseFragment {
	private AccessoryListView accessoryListView;
	private CloudCheckCustomDialog editDialog;
	private View entireView;
	private RectificationItemWithAccessoryListView rectificationItemWithAccessoryListView;

	/**
	 * Stores the message under the "bean" argument key.
	 */
	public static CloudCheckMessageBoxFragment newInstance(MessageBean bean) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		CloudCheckMessageBoxFragment fragment = new CloudCheckMessageBoxFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		entireView = View.inflate(getActivity(),
				R.layout.activity_cloud_check_messagebox_fragment, null);
		findView(entireView);
		return entireView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Covers a page that becomes visible after its view exists. The visible-at-creation case
		// is handled in onActivityCreated.
		if (isVisibleToUser && isVisible()) {
			getCloudCheckObjectionMessageDetail();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load call happens before editDialog is assigned, so the dialog exists only once this
		// method ends.
		if (getUserVisibleHint()) {
			getCloudCheckObjectionMessageDetail();
		}
		//说明
		editDialog = new CloudCheckCustomDialog(getActivity(), "说明", "请输入内容");
	}
	
	@Override
	protected void handleShowView() {
		super.handleShowView();
		// The base bean is assumed to be a CloudCheckMessageBean. Any other type throws
		// ClassCastException here.
		CloudCheckMessageBean checkMessageBean = (CloudCheckMessageBean) parenrtBean;
		http.queryObjectInfo(checkMessageBean.getId());
	}

	@Override
	protected void getProjectModifyReplyInfo(JSONObject jsonObject) {
		try {
			JSONObject msgBean = jsonObject.getJSONObject("msgBean");
			JSONArray modifyItemList = msgBean.getJSONArray("modifyItemList");
			ArrayList<RectificationItemWithAccessoryBean> modifyItemArray = new ArrayList<>();
			for(int i = 0 ;i < modifyItemList.length(); i++){
				JSONObject modifyItem = modifyItemList.getJSONObject(i);
				RectificationItemWithAccessoryBean modifyBean = new RectificationItemWithAccessoryBean();
				String indexName = JSONUtils.getJsonValue(modifyItem, "indexName");
				modifyBean.setIndexName(indexName);
				String id = JSONUtils.getJsonValue(modifyItem, "id");
				modifyBean.setId(id);
				String desc = JSONUtils.getJsonValue(modifyItem, "desc");
				modifyBean.setDesc(desc);
				String indexId = JSONUtils.getJsonValue(modifyItem, "indexId");
				modifyBean.setIndexId(indexId);
				
				JSONArray attachList = JSONUtils.getJsonArray(modifyItem, "attachList");
				ArrayList<AccessoryBean> attachArray = new ArrayList<>();
				for(int j = 0 ;j < attachList.length(); j++){
					JSONObject attachItem = attachList.getJSONObject(j);
					AccessoryBean accessoryBean = new AccessoryBean();
					
					String attachId = JSONUtils.getJsonValue(attachItem, "id");
					accessoryBean.setId(attachId);
					String objId = JSONUtils.getJsonValue(attachItem, "objId");
					accessoryBean.setObjId(objId);
					String url = JSONUtils.getJsonValue(attachItem, "url");
					accessoryBean.setUrl(url);
					try {
						// The type is the extension including its dot, so "docs/plan.pdf" gives
						// ".pdf". A URL without a dot makes lastIndexOf return -1, so substring
						// throws. A null URL also throws. Both cases fall back to an empty type.
						accessoryBean.setType(url.substring(url.lastIndexOf(".")));
					} catch (Exception e) {
						accessoryBean.setType("");
					}
					String objName = JSONUtils.getJsonValue(attachItem, "objName");
					accessoryBean.setName(objName);
					attachArray.add(accessoryBean);
				}
				modifyBean.setAccessoryList(attachArray);
				modifyItemArray.add(modifyBean);
			}
			// The collapse toggle appears only when at least one rectification item exists. With
			// zero items it is removed from the layout.
			if (modifyItemArray.size() > 0) {
				entireView.findViewById(R.id.collapse_verify).setVisibility(
						View.VISIBLE);
			} else {
				entireView.findViewById(R.id.collapse_verify).setVisibility(
						View.GONE);
			}
			rectificationItemWithAccessoryListView.setData(modifyItemArray);
			
			
			JSONArray totalAttachList = msgBean.getJSONArray("totalAttachList");
			ArrayList<AccessoryBean> totalAttachArray = new ArrayList<>();
			for (int i = 0; i < totalAttachList.length(); i++) {
				JSONObject totalAttachItem = totalAttachList.getJSONObject(i);
				AccessoryBean accessoryBean = new AccessoryBean();

				String attachId = JSONUtils.getJsonValue(totalAttachItem, "id");
				accessoryBean.setId(attachId);
				String objId = JSONUtils.getJsonValue(totalAttachItem, "objId");
				accessoryBean.setObjId(objId);
				String url = JSONUtils.getJsonValue(totalAttachItem, "url");
				accessoryBean.setUrl(url);
				try {
					// Same extension rule as for item attachments. For example, "a/b.jpg" gives
					// ".jpg", and a URL with no dot gives "".
					accessoryBean.setType(url.substring(url.lastIndexOf(".")));
				} catch (Exception e) {
					accessoryBean.setType("");
				}
				String objName = JSONUtils.getJsonValue(totalAttachItem,
						"objName");
				accessoryBean.setName(objName);
				totalAttachArray.add(accessoryBean);
			}
			accessoryListView.setData(totalAttachArray);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void findView(View view) {
		super.findView(view);
		accessoryListView = (AccessoryListView) view.findViewById(R.id.accessory_list);
		
		// The listener reads the list field, which is assigned just below. This works because the
		// field is only used when a click happens.
		view.findViewById(R.id.collapse_verify).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isShown is also false when an ancestor is hidden, and in that case a
						// click makes the list visible.
						if (rectificationItemWithAccessoryListView.isShown()) {
							rectificationItemWithAccessoryListView.setVisibility(View.GONE);
						} else {
							rectificationItemWithAccessoryListView.setVisibility(View.VISIBLE);
						}
					}
				});
		rectificationItemWithAccessoryListView = (RectificationItemWithAccessoryListView) view
				.findViewById(R.id.verify_list);
		
		
		
		Button commitBtn = (Button) view.findViewById(R.id.btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new button listener is attached on every click, replacing the previous one.
				editDialog.show();
				//dialog按钮的点击事件
				editDialog.setOnButtonClickListener(new CloudCheckCustomDialog.OnButtonClickListener() {
					
					@Override
					public void onLeftButtonClick(View view) {
						editDialog.dismiss();
					}
					
					@Override
					public void onRightButtonClick(View view) {
						//确定上传服务器
						String editText = editDialog.getEditTextContent();
						// Empty text keeps the dialog open and plays its empty-message animation.
						// Non-empty text is sent along with the message's relation id and id, and
						// the dialog is then closed without waiting for the server.
						if(TextUtils.isEmpty(editText)){
							ToastManager.showShort(getActivity(),"请输入内容");
							editDialog.emptyMessageAnimation();
						}else{
							http.rectificationReply(messageBean.getRelationId(), editText, messageBean.getId());
							editDialog.dismiss();
						}
					}
				});
			}
		});

	}

}
