/*
 * Binds a list of ChatEntity sessions to ListView rows that show a head image, a name, a time, a
 * one-line preview of the last message or draft, an unread badge and a send-state icon. getView
 * reuses rows through the ViewItem holder. It picks the preview by matching marker strings in the
 * content and picks the head image by session type. Head images that arrive later go through
 * HeadDownloader, whose callback looks up the ImageView whose tag equals subItem inside the
 * ListView. Delete clicks are passed with the row position to the registered
 * onRightItemClickListener, and hashMap is written back through ShareTool whenever the last row is
 * bound.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garratia.Assistant.SessionHelper;
import com.garratia.components.HeadDownloader;
import com.garratia.components.HeadMgr;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.easyncim.ChatBean;
import com.garratia.easyncim.GroupBean;
import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.SettingInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.SessionType;
import com.garratia.util.DateTool;
import com.garratia.util.ExpressionUtil;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionAdapter extends BaseAdapter {   
    private LayoutInflater mlayoutInflater;    
    private List<ChatEntity> itemlist = new ArrayList<ChatEntity>();
    /**
     * Replaced in the constructor by the map read from ShareTool.getNeedHeadupdateHashmap and
     * saved back when the last position is bound; nothing in this class changes its entries.
     */
    HashMap<String, String> hashMap = new HashMap<String, String>();
    Context con;
    Activity context;
    ListView listview;
    HeadDownloader headDownloader;
    private ChatBean mChatBean;
    private SessionHelper mSessionHelper;
    private static HashMap<String, String> imgUrlCache = new HashMap<String, String>();
    /**
     * Width in pixels given to the delete button of each deletable row; only the five-argument
     * constructor sets it, so it stays 0 with the four-argument one.
     */
    private int rightWidth;
    
    /**
     * Keeps the caller's list by reference, so changes made to that list appear once the ListView
     * redraws.
     */
    public SessionAdapter(Context context,Activity activity,List<ChatEntity> list,ListView listview) {
        mlayoutInflater = LayoutInflater.from(context);
        itemlist = list;
        this.context = activity;
        con =  context;
        this.listview = listview;
        
        //加载头像的回调
        ImageDownloadListener listener = new ImageDownloadListener() {
			
			@Override
			public void onImageDownloadSuccessfully(int msgId, String item, String subItem,Bitmap bitmap) {
				// The view is found by tag instead of through a held reference, so nothing is
				// drawn if no view in the ListView carries that tag any more; a null bitmap falls
				// back to the default head.
				ImageView iv = (ImageView)listview.findViewWithTag(subItem);
				
				if(iv!=null){
					if(bitmap == null) iv.setImageResource(R.drawable.default_headimage);
					else iv.setImageBitmap(bitmap);
				}
			}
				
			// Nothing is done on failure; the row keeps the placeholder that getView set before
			// asking for the image.
			@Override
			public void onImageDownloadFailed(int msgId, String item, String subItem) {
				
			}
		};
		
		//获取实例
		headDownloader = new HeadDownloader(listener);
        mChatBean = new ChatBean(context);
        hashMap = ShareTool.getNeedHeadupdateHashmap(context);
    }
    
    /**
     * Runs the four-argument constructor first, then creates the SessionHelper that getView uses
     * to turn message content into preview text, and records rightWidth.
     */
    public SessionAdapter(Context context,Activity activity,List<ChatEntity> list,ListView listview, int rightWidth) {
        this(context, activity, list, listview);
        mSessionHelper=new SessionHelper(context);
        this.rightWidth = rightWidth;

        new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.grouphead)
        .showImageForEmptyUri(R.drawable.grouphead)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageOnFail(R.drawable.grouphead)
        .build();

        new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.bg_discuss_logo)
        .showImageForEmptyUri(R.drawable.bg_discuss_logo)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageOnFail(R.drawable.bg_discuss_logo)
        .build();
        mChatBean = new ChatBean(context);//3.1初始化聊天业务bean

        new MyGroupHttp(context, new Handler());//3.3加载群数据
    }
    
    /**
     * Swaps in a new list without notifying the ListView, so the caller must call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setItemlist(List<ChatEntity> itemlist){

    	this.itemlist = itemlist;
    }
    @Override
    public int getCount() {
        return this.itemlist.size();
    }

    @Override
    public Object getItem(int postion) {
        return this.itemlist.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        // Returns 0 for every position; rows are told apart by position only.
        return 0;
    }

    /**
     * Binds a row in this order: delete button, preview and send state, name and head image, time,
     * then unread badge. Each try block covers only its own part, so an exception caught there
     * still lets the later parts be bound.
     */
    @Override
    public View getView(final int postion, View convertView, ViewGroup parentView) {
        ViewItem viewitem = null;
        final ChatEntity bean = itemlist.get(postion);
        

        // A new row is inflated and its child views are looked up once and stored as the row's
        // tag. A recycled row reuses that holder, so every view set below must be set on each
        // branch, or values from the previous session stay visible.
        if (convertView == null) {
            viewitem = new ViewItem();
            convertView = mlayoutInflater.inflate(R.layout.record_item, null);

            viewitem.imageViewhead = (ImageView) convertView.findViewById(R.id.imageViewhead);
            viewitem.textViewName = (TextView) convertView
                    .findViewById(R.id.textViewName);
            viewitem.textViewTime = (TextView) convertView
                    .findViewById(R.id.textViewTime);
            viewitem.textViewsay = (TextView) convertView
                    .findViewById(R.id.textViewsay);
            viewitem.textViewinfos_nums = (TextView) convertView
                    .findViewById(R.id.infos_nums);
            viewitem.failed = (ImageView) convertView.findViewById(R.id.send_fail_bg);
            viewitem.delete = (TextView) convertView.findViewById(R.id.session_adapter_tv_delete);
            
            convertView.setTag(viewitem);
        } else {
            viewitem = (ViewItem) convertView.getTag();
        }
        // Rows whose type maps to GROUP_SYSTEM_COMPANY get a zero-width delete button, so it takes
        // no space. Every other row gets a button rightWidth wide.
        if(SessionType.valueOf(bean.getGroupType()) != SessionType.GROUP_SYSTEM_COMPANY){
            LinearLayout.LayoutParams lpHolder = new LinearLayout.LayoutParams(rightWidth,LinearLayout.LayoutParams.MATCH_PARENT);
            viewitem.delete.setVisibility(View.VISIBLE);
            viewitem.delete.setLayoutParams(lpHolder);
            // A new listener is set on each bind, so a recycled view reports the position it was
            // last bound to.
            viewitem.delete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(rightClickListner!=null){
                        rightClickListner.onRightItemClick(v,postion);
                    }
                }
            });
        }else{
            
            LinearLayout.LayoutParams lpHolder = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
            viewitem.delete.setLayoutParams(lpHolder);
        }
         if (bean != null) {
        	 //0.拿到参数
        	 String id;			//聊天id
        	 String beanName;	//聊天对象名
             int groupType = bean.getGroupType();
             // Types 0 and 7 are keyed by the peer's username and name; all others by group id and
             // group name. The pair, with the type, is the key for reading the draft.
             if(groupType == 0 || groupType == 7){
            	 id = bean.getUsername();
            	 beanName = bean.getName();
             }else{
            	 id = bean.getGroupid();
            	 beanName = bean.getGroupName();
             }
            
            //1.将草稿显示在最近联系人列表上
        	String str;
        	// With unread messages the latest content wins over any draft. Only when newnum is 0
        	// or less is the draft read, and a non-empty draft turns str into the marker "[草稿]",
        	// which is recognized further down.
        	if(bean.getNewnum()>0){	//读取到未读信息就只显示新消息
        		str = bean.getContent();
        	}else{					//读取所有信息，如果要显示草稿就显示[草稿]+草稿内容
        		String draft = mChatBean.getChatDraft(String.valueOf(bean.getGroupType()),id,beanName); //读取到草稿
        		if(!TextUtils.isEmpty(draft)){						//取到"草稿"时,显示"[草稿]"+草稿内容
        			str = "[草稿]";
        		 }else{
        			 str = bean.getContent();						//拿不到"草稿"时，显示聊天内容
        		 }
        	}
             
             	boolean isFileChat = false;
             try {
               
                 if (str == null) {
                     str ="";
                 }
                 
                 boolean isShowCallFlag = SettingInfo.isSomebodyCallMe(con, bean);
                 // str2 is the processed text with every space removed. The image, voice and
                 // "):)14" file checks run against str2, while the "[文件]" and "[草稿]" checks use
                 // the raw str.
                 String 	content = mSessionHelper.dealReceiveString(str);
                 String str2=content.replaceAll(" ", "");
                 //内容转化 文字(同类型) 显名字
                 str = TextUtils.isEmpty(str) ? "" : str ;
                 str2 = TextUtils.isEmpty(str2) ? "" : str2;
                 // Example: a 41-character str2 starting with "):)10" shows "[图片]", but the same
                 // prefix at length 40 falls through to plain text. A file match needs only the
                 // "):)14" prefix, with no length check.
                 if (str.equals("[文件]") || str2.startsWith("):)14")) {
                   
                    String fileName = bean.getFileName();
                  viewitem.textViewsay.setText(mSessionHelper.isSendMe("[文件]  " + (TextUtils.isEmpty(fileName) ? "" : fileName), isShowCallFlag));
                     // isFileChat marks a non-text preview, which lets state 0 show the progress
                     // icon below.
                     isFileChat = true;
                 }else if(str2.equals("[图片]")||(str2.length()==41 && str2.startsWith("):)10"))){
                     viewitem.textViewsay.setText(mSessionHelper.isSendMe("[图片]", isShowCallFlag));
                     isFileChat = true;
                 }else if(str2.equals("[声音]")||(str2.length()==41 && str2.startsWith("):)11"))){
                     viewitem.textViewsay.setText(mSessionHelper.isSendMe("[声音]", isShowCallFlag));
                     isFileChat = true;
                 }else {
                 	if(str.equals("[草稿]")){
                 		 // The draft is read a second time here, so the preview is "[草稿]" followed
                 		 // by the current draft text.
                 		 viewitem.textViewsay.setText("[草稿]"+mChatBean.getChatDraft(String.valueOf(bean.getGroupType()),id,beanName));
                 		 isFileChat = true;
                 	}else{
                 		 // The pattern matches "):_" followed by either three digits and a
                 		 // whitespace or two digits. The processed content, not str, is turned
                 		 // into the SpannableString.
                 		 SpannableString spannableString = ExpressionUtil
                                 .getExpressionString(context, content,
                                         "\\):_(\\d{3}\\s|\\d{2})",null);
                         viewitem.textViewsay.setText(mSessionHelper.isSendMe(spannableString, isShowCallFlag));
                 	}
                	
                  
                }
                 // State 2 shows the failure icon for any content. State 0 shows the progress icon
                 // only for file, image, voice and draft previews, so plain text in state 0 shows
                 // no icon.
                 if (bean.getState() == 2) {//发送失败
                     viewitem.failed.setVisibility(View.VISIBLE);
                     viewitem.failed.setBackgroundResource(R.drawable.mysession_failed);
                 }else if(bean.getState() == 0 && isFileChat){//发送中
                     viewitem.failed.setVisibility(View.VISIBLE);
                     viewitem.failed.setBackgroundResource(R.drawable.mysession_progress);
                 }else{
                     viewitem.failed.setVisibility(View.GONE);
                 }
             } catch (NumberFormatException ne) {
                 ne.printStackTrace();
             } catch (SecurityException se) {
                 se.printStackTrace();
             } catch (IllegalArgumentException ie) {
                 ie.printStackTrace();
             }
             try {
                 if (bean.isIsgroupchat()) {//4.判断是不是群聊 	
                	 String groupName = GroupBean.getGroupName(context,bean.getGroupid());
                     // The name stored by GroupBean wins; an empty one falls back to the group
                     // name kept on the session.
                     viewitem.textViewName.setText(TextUtils.isEmpty(groupName) ? bean.getGroupName() : groupName);//0.显示群聊名称
                	 switch (SessionType.valueOf(bean.getGroupType())) {
					case GROUP:
						  // The placeholder is set first, so a recycled row never shows the
						  // previous session's head; a non-null bitmap returned at once replaces
						  // it.
						  viewitem.imageViewhead.setImageResource(R.drawable.grouphead);  //1.显示群头像
						  Bitmap groupHeadImage = headDownloader.getGroupHeadImage(viewitem.imageViewhead, bean.getGroupid(),0,true,false);
						  if(groupHeadImage!=null){
							  viewitem.imageViewhead.setImageBitmap(groupHeadImage);
						  } 
						
						break;
					case DISCUSS:
						  viewitem.imageViewhead.setImageResource(R.drawable.bg_discuss_logo);//2.显示讨论组头像
						  Bitmap discussHeadImage = headDownloader.getGroupHeadImage(viewitem.imageViewhead, bean.getGroupid(),0,true,false);
						  if(discussHeadImage!=null){
							  viewitem.imageViewhead.setImageBitmap(discussHeadImage);
						  } 
						break;
					case GROUP_SYSTEM_COMPANY:
						// Inside this case the raw type is compared with three system values, each
						// with its own icon; any other value gets the generic system logo.
						if(bean.getGroupType() == SessionType.GROUP_SYSTEM_ORG.getValue()){
                          viewitem.imageViewhead.setImageResource(R.drawable.img_group_system_org);
						}else if(bean.getGroupType() == SessionType.GROUP_SYSTEM_COMPANY.getValue()){
						  viewitem.imageViewhead.setImageResource(R.drawable.img_group_system_compay);
						}else if(bean.getGroupType() == SessionType.GROUP_SYSTEM_PROJECT.getValue()){
						  viewitem.imageViewhead.setImageResource(R.drawable.img_group_system_proj);
						}else{
						  viewitem.imageViewhead.setImageResource(R.drawable.bg_group_sys_logo);
						}
						break;
					case PUBLIC_NUM:
						 // Overrides the group name set above with the session's own name.
						 viewitem.textViewName.setText(bean.getName());//显示公众号名
						  viewitem.imageViewhead.setImageResource(R.drawable.bg_session_public_num);
						   // The content must be a JSON object whose "list" array has a first
						   // element with a "title". Any parse failure or missing key throws and
						   // is caught below, leaving the preview set earlier.
						   JSONObject jo = new JSONObject(bean.getContent());
							JSONArray ja = jo.getJSONArray("list");
							JSONObject o = (JSONObject) ja.get(0);
							String title = (String) o.get("title");
							viewitem.textViewsay.setText(title);//显示公众号内容
						break;
					case SERVICE_NUM:
						 viewitem.textViewName.setText(bean.getName());//显示服务号名
						  viewitem.imageViewhead.setImageResource(R.drawable.bozhan_service);//显示服务号头像
						break;

					default:
						break;
					}
                 } else {//5.单聊的情况
                     //显示名字
                	 String name = bean.getName();
                	 if(TextUtils.isEmpty(name)){
                		viewitem.textViewName.setText("单聊");//显示 单聊 
                	}else{
	                	name = Tool.decodeHtmlCode(name);
	            	    viewitem.textViewName.setText(name);//名字
                	}
               	//显示头像
                	viewitem.imageViewhead.setTag(null);
                	viewitem.imageViewhead.setImageBitmap(null);
                	viewitem.imageViewhead.setImageResource(R.drawable.default_headimage);
                	String username = bean.getUsername(); //hasHeadImage()判断头像资源是否存在，存在==1
                	// One fixed username always gets the robot icon and no download.
                	if(bean.getUsername().equals("easy_sync_garratia_com")){//显示机器人头像
                		viewitem.imageViewhead.setImageResource(R.drawable.robot_icon);
                	}else if (HeadMgr.INSTANCE.hasHeadImage(username) == 1) {
                		
                		int tag = postion;
                		 Bitmap head = headDownloader.getHeadImage(viewitem.imageViewhead, username,tag,false);//viewitem.imageViewhead, username,postion,false头像，用户名，tag，是否群
                		
                		if (head != null) {
							viewitem.imageViewhead.setImageBitmap(head);
						}else{
							// With no bitmap ready, service numbers get the service icon and
							// everyone else the default head.
							viewitem.imageViewhead.setImageResource(ChatBean.isServiceNum(bean.getGroupType(), bean.getUsername())?R.drawable.bozhan_service:R.drawable.default_headimage);
							
						}
                	}else{
                		viewitem.imageViewhead.setTag(null);
                    	viewitem.imageViewhead.setImageBitmap(null);
                    	viewitem.imageViewhead.setImageResource(R.drawable.default_headimage);
                	}
                }
             } catch (Exception e) {
                 e.printStackTrace();
             }

             viewitem.textViewTime.setText(DateTool.getChatlistTime(bean.getChatTime()));
             
             // Counts 1 to 99 are shown as the number and 100 or more as "N"; for example 99 shows
             // "99" and 100 shows "N". A count of 0 or less hides the badge.
             if (bean.getNewnum() >= 1) {
             	
                 viewitem.textViewinfos_nums.setVisibility(View.VISIBLE);
                 if(bean.getNewnum()>=100){
                     viewitem.textViewinfos_nums.setText("N");
                 }else{
                     viewitem.textViewinfos_nums.setText(String.valueOf(bean.getNewnum()));
                 }
             } else {
                 viewitem.textViewinfos_nums.setVisibility(View.GONE);
             }

         }
        
         // Runs each time the last position is bound, which on a long list happens only when it is
         // scrolled to the bottom.
         if(postion == getCount()-1){
        	 ShareTool.setNeedHeadupdateHashmap(context, hashMap);
         }

        return convertView;
    }

      /**
       * Null until set; delete clicks are dropped while it is null.
       */
      private onRightItemClickListener rightClickListner;
     
      public void setOnRightItemClickListener(onRightItemClickListener listner) {
              rightClickListner = listner;
      }

      /**
       * 
       * 
       * @Description: List Item右侧按钮的点击事件接口
       */
      public interface onRightItemClickListener {

              /**
               * Receives the delete view and the position captured when the row was last bound.
               */
              void onRightItemClick(View v, int position);

      }
 /**
  * Child views of one inflated record_item row, kept as the row's tag so a recycled row skips
  * findViewById.
  */
 public class ViewItem {
        public TextView delete;
        public TextView textViewName;
        public TextView textViewTime;
        public TextView textViewsay;
        public TextView textViewinfos_nums;
        public ImageView imageViewhead;
        public ImageView failed;
    }
}
