/*
 * Builds and shows a modal two-button dialog from the common popup layout, with an optional title
 * and a message that ExpressionUtil turns into styled text. Either button cancels the dialog
 * before it forwards the click to the listener, if one was given. When a contact is present, the
 * message is hidden and the dialog shows the contact's name and head image instead: a downloaded
 * or default avatar plus position for a person, or a fixed drawable chosen by group type for a
 * group. show() reads the contact stored by setExtendedContactBean, while
 * show(AddressBookBaseBean) reads its argument; each call creates a new dialog and rebinds the
 * view fields.
 */
package com.garratia.components;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.components.image.ImageDownloadListener;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.bean.AddressBookBaseBean;
import com.garratia.sun.bean.StaffBean;
import com.garratia.sun.common.SessionType;
import com.garratia.util.ExpressionUtil;

import jsondata.contact.ExtendedContactData;
import jsondata.im.GroupItem;

public class CommonPopupDialog
{
	private Context context;

	private String title_str;

	private String message_str;

	private String left_str;

	private String right_str;

	private CommonPopupDialogListener listener;

	private Button left_btn;

	private Button right_btn;

	private TextView title;

	private TextView message;

	private ImageView head;

	private TextView name;

	protected TextView position;

	private ExtendedContactData bean;

	/**
	 * Shared by both show methods; an image that arrives later is set on whichever head view the
	 * latest show call bound.
	 */
	private HeadDownloader downloader = new HeadDownloader(new ImageDownloadListener() {

		@Override
		public void onImageDownloadSuccessfully(int reqId, String url, String tag, Bitmap bmp)
		{
			if (bmp != null)
			{
				head.setImageBitmap(bmp);
			}

		}

		// On failure the default head shown by show stays in place.
		@Override
		public void onImageDownloadFailed(int reqId, String url, String tag)
		{

		}
	});

	/**
	 * The texts and listener are fixed here, and every show call reuses them.
	 */
	public CommonPopupDialog(Context context, String title, String message,
			String left, String right, CommonPopupDialogListener listener)
	{
		this.context = context;
		this.title_str = title;
		this.message_str = message;
		this.left_str = left;
		this.right_str = right;
		this.listener = listener;
	}
	
	public void setExtendedContactBean(ExtendedContactData bean){
		this.bean = bean;
	}

	/**
	 * The parameter shadows the bean field, so only the argument decides the contact section and
	 * the field set by setExtendedContactBean plays no part.
	 */
	public void show(AddressBookBaseBean bean){
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(context).create();

		// Neither the back key nor an outside touch dismisses the dialog, so a button press is the
		// only way to close it.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		// A failed show is only logged, and the window setup below still runs on the created
		// dialog.
		try{
			dlg.show();
		}catch(Exception e){
			e.printStackTrace();
		}

		Window window = dlg.getWindow();
		// The content view is set after show so that it replaces the default AlertDialog layout.
		window.setContentView(R.layout.common_popup_dialog);

		left_btn = (Button) window.findViewById(R.id.left_btn);
		right_btn = (Button) window.findViewById(R.id.right_btn);

		title = (TextView) window.findViewById(R.id.title);
		message = (TextView) window.findViewById(R.id.message);
		head = (ImageView) window.findViewById(R.id.imageview_my_contact);
		name = (TextView) window.findViewById(R.id.textName);
		position = (TextView) window.findViewById(R.id.textPosition);

		if (TextUtils.isEmpty(title_str))
		{
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			title.setText(title_str);
		}

		// ExpressionUtil gets the message text, a pattern and the target view, and it returns the
		// spannable to display.
		SpannableString spannableString = ExpressionUtil.getExpressionString(
				context, message_str, "\\):_(\\d{3}\\s|\\d{2})", message);
		message.setText(spannableString);

		left_btn.setText(left_str);
		right_btn.setText(right_str);

		left_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				dlg.cancel();
				if (listener != null)
				{
					listener.onLeftClick(view);
				}
			}
		});

		right_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				dlg.cancel();
				if (listener != null)
				{
					listener.onRightClick(view);
				}
			}
		});

		// A contact replaces the message with a name and head; without one, those views keep the
		// visibility the layout gives them.
		if (bean != null){
			message.setVisibility(View.GONE);
			head.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);

			name.setText(bean.getName());					
			// isStaff decides the cast: true means a StaffBean, and anything else is treated as a
			// GroupItem.
			if (bean.isStaff()){
				StaffBean staffBean = (StaffBean)bean;
				// A null result shows the default head; if the download succeeds later, the
				// listener above replaces it.
				Bitmap bmp = downloader.getHeadImage(head, staffBean.getName(), 0, false);
				if (bmp != null){
					head.setImageBitmap(bmp);
				}else{
					head.setImageResource(R.drawable.default_headimage);
				}

				position.setText(staffBean.getOffice());

				position.setVisibility(View.VISIBLE);
			}else{
				GroupItem groupItem = (GroupItem)bean;
				// SessionType.valueOf maps the numeric group type to a case; a type with no
				// matching case leaves the head image as the layout set it.
				switch (SessionType.valueOf(groupItem.getGroupType())) {
				case GROUP:
					head.setImageResource(R.drawable.grouphead);

					break;
				case DISCUSS:
                	head.setImageResource(R.drawable.bg_discuss_logo);
                   
                    break;
                    
                // The inner checks compare the raw type with each system group value in turn and
                // fall back to the generic system logo.
                case GROUP_SYSTEM_COMPANY:
                    // 根据不同的系统群，显示不同的人头
                	
                    if (groupItem.getGroupType() == SessionType.GROUP_SYSTEM_ORG.getValue())
                    {
                        // 部门
                        head.setImageResource(R.drawable.img_group_system_org);
                    }
                    else if (groupItem.getGroupType() == SessionType.GROUP_SYSTEM_COMPANY.getValue())
                    {
                        // 公司
                        head.setImageResource(R.drawable.img_group_system_compay);
                    }
                    else if (groupItem.getGroupType() == SessionType.GROUP_SYSTEM_PROJECT.getValue())
                    {
                        // 项目
                    	 head.setImageResource(R.drawable.img_group_system_proj);
                    }
					else
                    {
                        head.setImageResource(R.drawable.bg_group_sys_logo);
                    }
                    break;

				case GROUP_SYSTEM_PROJECT:
					head.setImageResource(R.drawable.img_group_system_proj);
					break;
				case GROUP_SYSTEM_ORG:
					head.setImageResource(R.drawable.img_group_system_org);
					break;

				}
			}
		}
	}
	
	/**
	 * Reads the bean field at call time, so setExtendedContactBean has to be called before this to
	 * show a contact.
	 */
	public void show()
	{
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(context).create();

		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		try{
			dlg.show();
		}catch(Exception e){
			e.printStackTrace();
		}

		Window window = dlg.getWindow();
		window.setContentView(R.layout.common_popup_dialog);

		left_btn = (Button) window.findViewById(R.id.left_btn);
		right_btn = (Button) window.findViewById(R.id.right_btn);

		title = (TextView) window.findViewById(R.id.title);
		message = (TextView) window.findViewById(R.id.message);
		head = (ImageView) window.findViewById(R.id.imageview_my_contact);
		name = (TextView) window.findViewById(R.id.textName);
		position = (TextView) window.findViewById(R.id.textPosition);

		if (TextUtils.isEmpty(title_str))
		{
			title.setVisibility(View.GONE);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			title.setText(title_str);
		}

		SpannableString spannableString = ExpressionUtil.getExpressionString(
				context, message_str, "\\):_(\\d{3}\\s|\\d{2})", message);
		message.setText(spannableString);

		left_btn.setText(left_str);
		right_btn.setText(right_str);

		left_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				dlg.cancel();
				if (listener != null)
				{
					listener.onLeftClick(view);
				}
			}
		});

		right_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				dlg.cancel();
				if (listener != null)
				{
					listener.onRightClick(view);
				}
			}
		});

		if (bean != null){
			message.setVisibility(View.GONE);
			head.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);

			name.setText(bean.getDisplayName());					
			// Type 1 takes the person branch, using the contact record's username for the head and
			// its position for the subtitle.
			if (bean.getType() == 1){
				Bitmap bmp = downloader.getHeadImage(head, bean.getContactBean().getUsername(), 0, false);
				if (bmp != null){
					head.setImageBitmap(bmp);
				}else{
					head.setImageResource(R.drawable.default_headimage);
				}

				position.setText(bean.getContactBean().getPosition());

				position.setVisibility(View.VISIBLE);
			}else{
				ChatEntity theChat = bean.getEntityForChat();
				// When there is no chat entity, or the chat is not a group chat, the generic group
				// head is shown.
				if(theChat != null && theChat.isIsgroupchat()){
					switch (SessionType.valueOf(theChat.getGroupType())) {
					case GROUP:
						head.setImageResource(R.drawable.grouphead);

						break;
					case DISCUSS:
                    	head.setImageResource(R.drawable.bg_discuss_logo);
                       
                        break;
                        
                    case GROUP_SYSTEM_COMPANY:
                        // 根据不同的系统群，显示不同的人头
                        if (theChat.getGroupType() == SessionType.GROUP_SYSTEM_ORG.getValue())
                        {
                            // 部门
                            head.setImageResource(R.drawable.img_group_system_org);
                        }
                        else if (theChat.getGroupType() == SessionType.GROUP_SYSTEM_COMPANY.getValue())
                        {
                            // 公司
                            head.setImageResource(R.drawable.img_group_system_compay);
                        }
                        else if (theChat.getGroupType() == SessionType.GROUP_SYSTEM_PROJECT.getValue())
                        {
                            // 项目
                        	head.setImageResource(R.drawable.img_group_system_proj);
                        }
						else
                        {
                            head.setImageResource(R.drawable.bg_group_sys_logo);
                        }
                        break;

					case GROUP_SYSTEM_PROJECT:
						head.setImageResource(R.drawable.img_group_system_proj);
						break;
					case GROUP_SYSTEM_ORG:
						head.setImageResource(R.drawable.img_group_system_org);
						break;

					}
				}else{
					head.setImageResource(R.drawable.grouphead);
				}
			}
		}
	}

	/**
	 * Both callbacks run after the dialog has been cancelled and receive the pressed button.
	 */
	public interface CommonPopupDialogListener
	{
		public void onLeftClick(View view);

		public void onRightClick(View view);
	}

}
