/*
 * Bundles public references to the widgets of one chat message view: avatar and time, text
 * content, an image with a progress bar and count, status images, a voice clip with its animated
 * icon and length, and a file entry with icon, name, size, state and progress. It holds no logic.
 * Each field stays null until code assigns it.
 */
package com.garratia.easyncim;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.module.cloudcheck.CustomComponent.RoundTextView;

public class ChatHolder {
	public RelativeLayout root;
	public RoundTextView userImageView;// 用户头像
	public TextView timeTextView;// 用户发言时间
	public LinearLayout include_time;
	public TextView contentTextView;// 用户发言内容
	public RelativeLayout ima_include;
	public ImageView photos;
	public ProgressBar progress;
	public TextView progress_num;
	public ImageView send_status;
	public ImageView send_fail;
	public RelativeLayout voices_include;
	public ImageView voices_flash;// 语音播放图标中的动画
	public TextView voices_seconds;// 显示语音时长
	public RelativeLayout mFolderInclude;// 布局文件容器
	public ImageView mFolderIcon;// 文件图标
	public TextView mFolderName;// 文件名称
	public TextView mFolderSize;// 文件大小
	public TextView mFolderState;// 文件传输状态
	public ProgressBar mProgressBar;// 进度条
	public ImageView mVoicePlayFlag;// 语音播放标记

}
