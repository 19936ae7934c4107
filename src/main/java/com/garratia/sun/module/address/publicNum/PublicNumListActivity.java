/*
 * Shows the public accounts returned by the server as a list, and opens a chat screen for a tapped
 * row. Each time the screen resumes, it asks MyGroupHttp for the list and shows a cancelable
 * progress dialog. The HTTP helper was built with mHandler, so the reply lands there: the handler
 * hides the dialog and refills the adapter from the result map, or shows a toast when the reply is
 * null. A tapped row becomes a ChatEntity, and the bean's type picks the target screen. The title
 * bar's plus icon opens another list screen, while the search icon is hidden.
 */
package com.garratia.sun.module.address.publicNum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.components.CancelableCallBack;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.common.SessionType;
import com.garratia.sun.common.ViewHolder;
import com.garratia.sun.custom.CancelableProgressDialog;
import com.garratia.sun.module.address.serviceNum.ServiceNumMsgActivity;
import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jsondata.groupitem.PublicNumBean;

import reconstruction.utils.user.HeadIconDownUtils;

public class PublicNumListActivity extends BaseActivity implements  View.OnClickListener
{
	private LinearLayout vgTitleLayout;
	private ImageButton ibTitleBack;
	private List<PublicNumBean> memberList = new ArrayList<PublicNumBean>();
	private PublicNumListActivity.BaseAdapterExtension serviceNumAdapter;
	/**
	 * Holds the last list received. The adapter keeps its own copy of the items, filled from this
	 * list.
	 */
	private List<PublicNumBean> publicNumList;//公众号获取的list集合
	private CancelableProgressDialog progress;
	/**
	 * Created in init with mHandler as its callback, so onResume relies on onCreate having run
	 * init first.
	 */
	private MyGroupHttp https;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_num_list);
		init();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The list is fetched on every resume, so coming back from a child screen reloads it. The
		// dialog's cancel callback aborts this request.
		https.doGetPublicNum("");
		progress.show();
	}
	private void init() 
	{
		progress = new CancelableProgressDialog(this, true, "", new CancelableCallBack() {
			@Override
			public void doCancel() {
				https.doCancel();
			}
		});
		
		https =  new MyGroupHttp(this, mHandler);
		View titleSearchPlus = findViewById(R.id.title_vg_search_plus);
		titleSearchPlus.setVisibility(View.VISIBLE);
		ImageView ivTitleRightSearch = (ImageView) findViewById(R.id.title_iv_search);
		ivTitleRightSearch.setOnClickListener(this);
		// The search icon gets a listener but is hidden, so only the plus branch of onClick can be
		// reached from the title bar.
		ivTitleRightSearch.setVisibility(View.GONE);
		ImageView ivTitleRightPlus = (ImageView) findViewById(R.id.title_iv_plus);
		ivTitleRightPlus.setOnClickListener(this);
		ListView lvMembers = (ListView) findViewById(R.id.service_number_list_lv_members);
		serviceNumAdapter = createAdapter();
		lvMembers.setAdapter(serviceNumAdapter);
		lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PublicNumBean publicNumBean = serviceNumAdapter.getItemValue(position);
				// Type 1 opens the public-account chat, and type 2 opens the service chat, which
				// also receives "groupType". Any other type does nothing.
				if (publicNumBean.getType()==1) 
				{
					Intent intent = new Intent(PublicNumListActivity.this,PublicNumMsgActivity.class);
					ChatEntity chatEntity = new ChatEntity();
					PublicNumBean itemValue = serviceNumAdapter.getItemValue(position);
					// The chat screens read the group id in server form, converted here from the
					// public id. Both branches build the same entity.
					chatEntity.setGroupid(Agreement.switchServerPublicIdToServerId(itemValue.getPublicId()));
					chatEntity.setName(itemValue.getPublicName());
					chatEntity.setGroupName(itemValue.getPublicName());
					chatEntity.setGroupType(SessionType.PUBLIC_NUM.getValue());
					chatEntity.setUsername(itemValue.getPublicAccount());
					intent.putExtra("chat_MSG", chatEntity);
					intent.putExtra("publicActiveStatus",publicNumBean.getPublicActiveStatus());
					startActivity(intent);
				}else if (publicNumBean.getType()==2) {
					Intent intent = new Intent(PublicNumListActivity.this, ServiceNumMsgActivity.class);
					ChatEntity chatEntity = new ChatEntity();
					PublicNumBean itemValue = serviceNumAdapter.getItemValue(position);
					chatEntity.setGroupid(Agreement.switchServerPublicIdToServerId(itemValue.getPublicId()));
					chatEntity.setName(itemValue.getPublicName());
					chatEntity.setGroupName(itemValue.getPublicName());
					chatEntity.setGroupType(SessionType.PUBLIC_NUM.getValue());
					chatEntity.setUsername(itemValue.getPublicAccount());
					intent.putExtra("chat_MSG", chatEntity);
					intent.putExtra("groupType",publicNumBean.getType());
					intent.putExtra("publicActiveStatus",publicNumBean.getPublicActiveStatus());
					startActivity(intent);
				}
				
			}
		});
	}
	

	private PublicNumListActivity.BaseAdapterExtension createAdapter() 
	{
		return new PublicNumListActivity.BaseAdapterExtension();
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch (v.getId()) 
		{
		case R.id.title_iv_search:
			Intent intentPlus = new Intent(this, PublicNumSearchActivity.class);
			startActivity(intentPlus);
			break;
		case R.id.title_iv_plus:
			Intent intentSend = new Intent(this, PublicNumPlusListActivity.class);
			startActivity(intentSend);
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps its own list. getItem returns null and getItemId returns 0, so callers must use
	 * getItemValue to reach a bean.
	 */
	private class BaseAdapterExtension extends BaseAdapter 
	{
		private List<PublicNumBean> list = new ArrayList<PublicNumBean>();
		@Override
		public int getCount() 
		{
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		public void addItem(PublicNumBean object)
		{
			list.add(object);
		}

		public PublicNumBean getItemValue(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				// A row is inflated only when no recycled view is passed in. A reused row just has
				// its title and icon rebound below.
				convertView = LayoutInflater.from(PublicNumListActivity.this).inflate(R.layout.adapter_service_num_item, null);
			}
			RoundTextView ivIcon = (RoundTextView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_iv_icon);
			TextView tvTitle = (TextView) ViewHolder.getViewHandle(convertView, R.id.adapter_service_num_tv_title);
			PublicNumBean item = list.get(position);
			// The stored name is URL-encoded. The single-argument decode uses the platform default
			// charset. The decoded name is also passed to the icon loader together with the
			// account.
			String name= URLDecoder.decode(item.getPublicName());
			tvTitle.setText(name);
			HeadIconDownUtils.getInstance(PublicNumListActivity.this).downHeadIcon(ivIcon,item.getPublicAccount(), name, false);
			return convertView;
		}

		public void removeAllData()
		{
			// Either call alone would empty the list; together they leave it empty before a
			// refill.
			list.removeAll(list);
			list.clear();
		}

	}
	private Handler mHandler=new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			// The dialog is hidden for every message, before the message type is checked.
			progress.hide();
			switch(msg.what)
			{
			case MyGroupHttp.TO_GET_PUBLIC_NUM_LIST:
				if(msg.obj!=null)
				{
					HashMap<String, Object> obj=(HashMap<String, Object>)msg.obj;
					// The result map must hold the beans under "list". If that key is missing, the
					// rows already shown stay unchanged.
					publicNumList = (List<PublicNumBean>)obj.get("list");
					//更新数据
					if(publicNumList!=null)
					{
						// The rows are cleared before refilling, so repeated resumes don't
						// duplicate them. The adapter is notified after each added item.
						serviceNumAdapter.removeAllData();
						for(int i=0;i<publicNumList.size();i++)
						{
							serviceNumAdapter.addItem(publicNumList.get(i));
							serviceNumAdapter.notifyDataSetChanged();
						}
					}		
				}
				else
				{
					// A null result object is treated as a failed request, and the toast reports a
					// poor network.
					Toast.makeText(PublicNumListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

}
