/*
 * Pages through a list of messages passed in the intent, starting at the chosen index; two
 * title-bar arrows step to the previous or next message. onCreate must read the intent first,
 * because the title and the pager both use the fields that getIntentData fills. Each page gets a
 * fragment picked from the message's type. When deleteMessage removes a message, the shortened
 * list is returned to the caller as the activity result and the screen closes.
 */
package com.garratia.sun.module.index.notifycation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CloudCheckMessageBoxFragment;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;
import com.garratia.sun.module.index.notifycation.bean.MessageType;
import com.garratia.util.ToastManager;

import java.util.ArrayList;

import reconstruction.controller.shared.BaseActivity;

public class NotificationMessageActivity extends BaseActivity 
{
	/**
	 * 将跳转消息列表的标题名称传入,如：收件箱
	 */
    public static final String EXTRA_MESSAGE_TITLE = "EXTRA_MESSAGE_TITLE";
    /**
     * 将选择的哪条消息的下标传入，以便进入该消息具体内容时从该条消息开始
     */
    public static final String EXTRA_MESSAGE_POSITION = "EXTRA_MESSAGE_POSITION";
    /**
     * 将选择消息的类型传入，以便进入消息内容获取到不同的类型判断获取数据哪个接口
     */
    public static final String EXTRA_MESSAGE_SOURCE = "EXTRA_MESSAGE_SOURCE";
    /**
     * 将当前消息列表全部数据传入
     */
    public static final String EXTRA_MESSAGE_LIST = "EXTRA_MESSAGE_LIST";
    
    /**
     * 当消息从草稿箱删除(即表示已发出)成功时
     */
    public static final int SEND_DRAFT_SUCCESS = 0x02;

    /**
     * 标题
     */
	private String title;
	/**
	 * 对应消息内容的ViewPager
	 */
	private ViewPager viewPager;
    /**
     * 当前点击消息的下标
     */
    private int currentPosition = 0;

	private ArrayList<MessageBean> messageList;
    
    public int mMessageSource;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_content_layout);
		
		getIntentData();

		setMessageTitle(title);
		findView();
		
		initFragment();
	}
	
	/**
	 * 获取传过来的数据
	 * 
	 */
	protected void getIntentData()
	{
		Intent receiveData = getIntent();
		title = receiveData.getStringExtra(EXTRA_MESSAGE_TITLE);
		currentPosition = receiveData.getIntExtra(EXTRA_MESSAGE_POSITION, 0);
		mMessageSource = receiveData.getIntExtra(EXTRA_MESSAGE_SOURCE, 0);
		// The list extra is required: the pager adapter reads its size, so a missing extra fails
		// as soon as the pager asks for its count.
		messageList = (ArrayList<MessageBean>) receiveData.getSerializableExtra(EXTRA_MESSAGE_LIST);
	}

	/**
	 * 设置消息标题
	 * 
	 * @param title
	 */
	protected void setMessageTitle(String title)
	{
		/**
		 * 设置消息标题
		 */
		setTitle(TextUtils.isEmpty(title) ? getString(R.string.inbox) : title);
		/**
		 * 设置各种相应按钮图片
		 */
		ImageView[] ivs = addTitleRightImageButtons(new int[]
		{ R.drawable.title_arrow_up_icon, R.drawable.title_arrow_down_icon },
				0);
		/**
		 * 标题居中显示
		 */
		setTitleCenter();
		ImageView mPreviousMessageIV = ivs[0];
		ImageView mNextMessageIV = ivs[1];
		/**
		 * 设置以上两个图片的ID
		 */
		mPreviousMessageIV.setId(R.id.message_conent_titlePrevious);
		// These ids are what onClick switches on to tell the two arrows apart.
		mNextMessageIV.setId(R.id.message_conent_titleNext);
		mPreviousMessageIV.setOnClickListener(this);
		mNextMessageIV.setOnClickListener(this);
	}

	/**
	 * 绑定所有组件
	 */
	protected void findView()
	{
		viewPager = (ViewPager)findViewById(R.id.cabinets_view_pager);
	}

	/**
	 * 添加页面模块
	 */
	public void initFragment()
	{
		FragmentManager fm = getSupportFragmentManager();
		// FragmentStatePagerAdapter can drop page fragments and create them again, so getItem may
		// run more than once for the same position.
		viewPager.setAdapter(new FragmentStatePagerAdapter(fm)
		{
			@Override
			public int getCount()
			{
				return messageList.size();
			}

			@Override
			public Fragment getItem(int pos)
			{
				MessageBean messageBean = messageList.get(pos);
				Fragment fragment = null;
				switch (MessageType.valueOf(messageBean.getMessageType()))
				{
					
					case PROJECT_CHECK_OBJECTION_CASE :
						// Converts HTML content to a Spanned only once; the instanceof check stops
						// a later call for the same bean from parsing text that is already
						// converted. The case then falls through and shares the
						// NotificationMessageFragment path.
						if(!TextUtils.isEmpty(messageBean.getMessageContent())
								&& !(messageBean.getMessageContent() instanceof Spanned)){
							messageBean.setMessageContent(Html.fromHtml(messageBean.getMessageContent().toString()));
						}
					case COMMON :// 普通消息
					case INCOMING_PROCESSING : // 收件箱
					case FILE_TRASFER_END :
					case PROJECT_RECTIFICATION_REPLY_CASE : // 已办理消息
					case PROJECT_OBJECTION_ACCEPTED_CASE : // 可整改消息
						fragment = NotificationMessageFragment.newInstance(messageBean);
						break;
					case PROJECT_RECTIFICATION_CASE : //发起整改消息
						fragment = CloudCheckMessageBoxFragment.newInstance(messageBean);
						break;
					// Any type not listed above is shown in a web view fragment.
					default:
						fragment = MessageWebViewFragment.newInstance(messageBean);
				}
				return fragment;
			}
		});
		// Called after the adapter is set, so the pager has pages to move to; position 0 is used
		// when no index was passed.
		viewPager.setCurrentItem(currentPosition);
	}
	
	/**
	 * 返回到列表页面
	 */
	protected void backToPreviousView()
	{
		Intent intent = new Intent();
		intent.putExtra(NotificationMessageActivity.EXTRA_MESSAGE_LIST, messageList);
		setResult(RESULT_OK, intent);
		finish();
	}
	
    /**
     * 删除草稿信息
     * 
     * @param bean
     */
    public void deleteMessage(MessageBean bean)
    {
    	// A null bean is ignored. Otherwise the first equal entry is removed, and the updated list
    	// is returned as the result before the activity finishes.
    	if(bean != null)
    	{
    		// 从list集合中删除当前消息
    		messageList.remove(bean);
    		backToPreviousView();
    	}
    }

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			/**
			 * 下一封邮件
			 */
			case R.id.message_conent_titleNext :
				// arrowScroll returns false when the pager cannot move further in that direction,
				// which here means the last message is already showing.
				if (!viewPager.arrowScroll(View.FOCUS_RIGHT))
				{
					ToastManager.showShort(this, "当前已是最后一条");
				}
				break;
			/**
			 * 上一封邮件
			 */
			case R.id.message_conent_titlePrevious :
				if (!viewPager.arrowScroll(View.FOCUS_LEFT))
				{
					ToastManager.showShort(this, "当前已是第一条");
				}
				break;
		}
	}
}
