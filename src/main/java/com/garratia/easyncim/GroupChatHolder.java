/*
 * Bundles public references to the widgets of one group chat message view: sender name and avatar,
 * time, text content, an image with a progress bar, a voice clip with its animated icon and
 * length, and a file entry with icon, name, size, state and progress. It also holds two further
 * images, send_fail and mFlagIV. It has no logic, and each field is null until assigned.
 */
package com.garratia.easyncim;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

public class GroupChatHolder {
	public TextView timeTextView;// 用户发言时间
	public LinearLayout include_time;
	public ImageView send_fail;
	
	public TextView tv_name;
	public RoundTextView ivPhoto;// 用户头像
	public TextView contentTextView;// 用户发言内容
	public ImageView ivImage;// 图片消息
	public ProgressBar progress;
	public RelativeLayout ima_include;
	public RelativeLayout voices_include;
	public ImageView voices_flash;// 语音播放图标中的动画
	public TextView voices_seconds;// 显示语音时长
	
	public ImageView mFlagIV;
	public RelativeLayout mFolderInclude;// 布局文件容器
	public ImageView mFolderIcon;// 文件图标
	public TextView mFolderName;// 文件名称
	public TextView mFolderSize;// 文件大小
	public TextView mFolderState;// 文件传输状态
	public ProgressBar mProgressBar;// 进度条
}
