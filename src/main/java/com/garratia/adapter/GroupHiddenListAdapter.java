/*
 * Lists chat sessions, each row showing the decoded session name and an avatar chosen by session
 * type. For each row, getView asks HeadDownloader for a cached image by group id and shows a
 * type-specific drawable when that is needed. A download listener later sets the image on
 * whichever list view carries the download's tag. A map loaded from shared preferences at
 * construction is written back whenever the last row is bound.
 */
package com.garratia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garratia.components.HeadDownloader;
import com.garratia.components.image.ImageDownloadListener;
import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.sun.common.SessionType;
import com.garratia.util.ShareTool;
import com.garratia.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupHiddenListAdapter extends BaseAdapter implements
		SectionIndexer
{

	
	private List<ChatEntity> itemlist = new ArrayList<ChatEntity>();
	private LayoutInflater mlayoutInflater;
	Activity context;// 父级
	Context con;
	ListView listview;

	HeadDownloader headDownloader;
	/**
	 * The constructor reads this map, and it is saved again when the last row is bound; nothing
	 * else in this adapter changes it.
	 */
	HashMap<String, String> hashMap = new HashMap<String, String>();

	public GroupHiddenListAdapter(Context con, Activity activity,
			List<ChatEntity> list, ListView listview)
	{
		this.mlayoutInflater = LayoutInflater.from(con);
		this.itemlist = list;
		this.context = activity;
		this.con = con;
		this.listview = listview;
		ImageDownloadListener imageload = new ImageDownloadListener() {

			@Override
			public void onImageDownloadSuccessfully(int id, String url,
					String tag, Bitmap bitmap) {
				// The view is found by tag within the list view; if the row has been recycled for
				// another session or has scrolled away, no view matches and the bitmap is dropped.
				ImageView imageview = (ImageView) listview.findViewWithTag(tag);
				if (imageview != null) {
					if (bitmap == null) {
						imageview
								.setImageResource(R.drawable.default_headimage);
					} else {
						imageview.setImageBitmap(bitmap);
					}
				}
			}

			@Override
			public void onImageDownloadFailed(int id, String url, String tag) {

			}
		};
		headDownloader = new HeadDownloader(imageload);
		hashMap = ShareTool.getNeedHeadupdateHashmap(con);
	}

	@Override
	public int getCount() {
		return itemlist.size();
	}

	@Override
	public Object getItem(int location) {
		return itemlist.get(location);
	}

	@Override
	public long getItemId(int location) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ChatEntity bean = itemlist.get(position);
		ViewItem viewitem = null;
		if (convertView == null)
		{
			viewitem = new ViewItem();
			convertView = mlayoutInflater.inflate(R.layout.myteamlayout,
					parent, false);
			viewitem.imageViewhead = (ImageView) convertView
					.findViewById(R.id.grouphead);
			viewitem.textViewName = (TextView) convertView
					.findViewById(R.id.groupname);
			convertView.setTag(viewitem);
		} else
		{
			viewitem = (ViewItem) convertView.getTag();
		}
		if (bean != null)
		{

			viewitem.textViewName.setText(Tool.decodeHtmlCode(bean.getName()));

			// SessionType.valueOf maps the numeric group type to a case; types that reach default
			// leave the avatar unchanged.
			switch (SessionType.valueOf(bean.getGroupType()))
			{
			case GROUP:
				// The placeholder is set first so it shows until a cached bitmap, or a later
				// download, replaces it.
				viewitem.imageViewhead
						.setImageResource(R.drawable.grouphead);
				final Bitmap bitmap = headDownloader.getHeadImage(
						viewitem.imageViewhead, bean.getGroupid(),
						Integer.valueOf(position), false);
				if (bitmap != null)
				{
					viewitem.imageViewhead.setImageBitmap(bitmap);
				}
				break;
			case DISCUSS:
				viewitem.imageViewhead
						.setImageResource(R.drawable.bg_discuss_logo);
				final Bitmap bitmap1 = headDownloader.getHeadImage(
						viewitem.imageViewhead, bean.getGroupid(),
						Integer.valueOf(position), false);
				if (bitmap1 != null)
				{
					viewitem.imageViewhead.setImageBitmap(bitmap1);
				}
				break;
			case GROUP_SYSTEM_COMPANY:

				// Within this case, the raw group type picks the fallback image: GROUP_SYSTEM_ORG,
				// GROUP_SYSTEM_COMPANY and GROUP_SYSTEM_PROJECT each have their own drawable, and
				// any other value gets the generic system logo. The fallback is applied only when
				// no cached bitmap comes back.
				if (bean.getGroupType() == SessionType.GROUP_SYSTEM_ORG
						.getValue())
				{
					final Bitmap bitmap11 = headDownloader.getHeadImage(
							viewitem.imageViewhead, bean.getGroupid(),
							Integer.valueOf(position), false);
					if (bitmap11 != null)
					{
						viewitem.imageViewhead.setImageBitmap(bitmap11);
					}
					else
					{
						viewitem.imageViewhead
								.setImageResource(R.drawable.img_group_system_org);
					}
				}
				else if (bean.getGroupType() == SessionType.GROUP_SYSTEM_COMPANY
						.getValue())
				{
					final Bitmap bitmap12 = headDownloader.getHeadImage(
							viewitem.imageViewhead, bean.getGroupid(),
							Integer.valueOf(position), false);
					if (bitmap12 != null)
					{
						viewitem.imageViewhead.setImageBitmap(bitmap12);
					}
					else
					{
						viewitem.imageViewhead
								.setImageResource(R.drawable.img_group_system_compay);
					}
				}
				else if (bean.getGroupType() == SessionType.GROUP_SYSTEM_PROJECT
						.getValue())
				{
					final Bitmap bitmap13 = headDownloader.getHeadImage(
							viewitem.imageViewhead, bean.getGroupid(),
							Integer.valueOf(position), false);
					if (bitmap13 != null)
					{
						viewitem.imageViewhead.setImageBitmap(bitmap13);
					}
					else
					{
						viewitem.imageViewhead
								.setImageResource(R.drawable.img_group_system_proj);
					}
				}
				else
				{
					final Bitmap bitmap14 = headDownloader.getHeadImage(
							viewitem.imageViewhead, bean.getGroupid(),
							Integer.valueOf(position), false);
					if (bitmap14 != null)
					{
						viewitem.imageViewhead.setImageBitmap(bitmap14);
					}
					else
					{
						viewitem.imageViewhead
								.setImageResource(R.drawable.bg_group_sys_logo);

					}
				}

				break;
			default:
				break;
			}

		}

		// Scrolling back to the end binds the last row again, so this save can run many times.
		if (position == getCount() - 1)
		{// 最后一个holder的时候，将最终的map数据保存起来
			ShareTool.setNeedHeadupdateHashmap(context, hashMap);
		}

		return convertView;
	}

	public class ViewItem
	{
		public ImageView imageViewhead;
		public TextView textViewName;

	}

	@Override
	public int getPositionForSection(int section)
	{
		//当section是# 返回0
		if(section == 35)
			return 0;
				
		boolean isDetageFlag = false;
		// The section number is read as a character code, in line with the check for '#' above.
		char detage = (char) section;
		String cachename = null;
		
		int position;
		for (position = 0; position < getCount(); position++)
		{
			if (isDetageFlag && cachename.compareToIgnoreCase(String.valueOf(detage)) > 0)
			{
				break;
			}
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Every position maps to section 0.
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}
}
