/*
 * Plays one chat voice message at a time through a single shared instance and a static
 * MediaPlayer, animating the message's ImageView during playback. GetIntence creates the instance
 * once; later calls stop whatever is playing and rebind the instance to the new view and entity,
 * after which the caller calls run. run picks a local file or a server address, prepares the
 * player asynchronously and starts it when ready. Completion or error ends the animation, marks
 * the entity as not playing and reports to the registered OnCompletionListener.
 */
package com.garratia.mytools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.garratia.im.ChatEntity;
import com.garratia.sun.R;
import com.garratia.util.CacheTool;
import com.garratia.util.FileUtils;
import com.garratia.util.Tool;

import java.io.File;

/**
 * 播放声音类
 */
public class PlayVoice implements Runnable, MediaPlayer.OnCompletionListener {

	static PlayVoice pv = null;
	private static MediaPlayer mediaPlayer;
	ImageView imageView;
	AnimationDrawable an;
	ChatEntity bean;
	Context context;
	Activity act;
	String filepath;
	String id = "";
	private boolean isPlayComplete = false;
	/**
	 * Static, so every completion report carries the flag view from the latest GetIntence call,
	 * which may be null.
	 */
	private static ImageView mFlagImageView;
    private OnCompletionListener mCompletionListener;

	private PlayVoice(Context context, ImageView imageView, ChatEntity bean) {
		this.imageView = imageView;
		this.bean = bean;
		this.context = context;
		act = (Activity) context;

	}

	public static PlayVoice GetIntence(Context context, ImageView imageView,
			ChatEntity bean, ImageView flagIV) {
        mFlagImageView = flagIV;
		if (pv == null) {
			pv = new PlayVoice(context, imageView, bean);
		} else {
			// stopAll releases the previous player and resets the previous view's animation before
			// the new view is bound.
			pv.stopAll();
			pv.init(imageView, bean);
		}
		return pv;
	}

	public void init(ImageView imageView, ChatEntity bean) {
		this.imageView = imageView;
		this.bean = bean;
	}

	@Override
	public void run() {
		// When Tool.isFastDoubleClick reports a repeated tap, run does nothing at all.
		if (!Tool.isFastDoubleClick()) {
			//开始播放动画
			imageView.setBackgroundResource(R.drawable.voices_come);
			an = (AnimationDrawable) imageView.getBackground();
			an.start();
			//判断文件是否存在
			if (bean.getFilepath() != null && bean.getFilepath().length() > 5) {
				// A stored path longer than five characters is used directly as the data source.
				filepath = bean.getFilepath();
			} else {
				// The id is characters 5 to 36 of the content with spaces removed, 32 characters
				// in all. Shorter content throws StringIndexOutOfBoundsException here, before any
				// player exists.
				id = bean.getContent().replaceAll(" ", "").substring(5, 37);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					filepath = CacheTool.getVoiceSavePath(id);
					File file = new File(filepath);
					// A zero-length cached file is deleted, so the server address is used instead
					// of an empty file.
					if(file.exists() && FileUtils.getFileSize(filepath) == 0){
						file.delete();
					}
					if (!file.exists()) {
						filepath = String
								.format("http://ims.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s",
										id, Agreement
												.getaccount(context),
										Agreement
												.getimei(context));
					}
				} else {
					// Without mounted external storage there is no cache path, so the clip is
					// always streamed from the server.
					filepath = String
							.format("http://ims.example/SunInterface/getChatFileAction.do?id=%s&username=%s&imei=%s",
									id,
									Agreement.getaccount(context),
									Agreement
											.getimei(context));
				}
			}
			//开始初始化
			mediaPlayer = new MediaPlayer();
			try {

				// setDataSource takes either the local path or the address; a failure here goes to
				// the catch below.
				mediaPlayer.setDataSource(filepath);
				mediaPlayer.setOnCompletionListener(this);
				this.isPlayComplete = false;
				// 网络声音准备可能很久，放在后台准备，好了再播放
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						bean.setVoicePlaying(true);
					}
				});
				// 返回 false 时接着走 onCompletion，停止动画并通知监听者
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Toast.makeText(context, "声音下载失败！", Toast.LENGTH_SHORT).show();
						return false;
					}
				});
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				// Setup failures before preparing end the animation and report completion, so a
				// listener waiting on completion is released.
				stopAnimation();
                if(mCompletionListener!= null){
                    mCompletionListener.onCompletion(mFlagImageView, mediaPlayer, bean);
                }
				Toast.makeText(context, "声音下载失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 停止动画
	 */
	private void stopAnimation() {
		// Stops the frame animation started in run and restores the still icon voices_3.
		an.stop();
		bean.setVoicePlaying(false);
		imageView.setBackgroundResource(R.drawable.voices_3);
	}

	/**
	 * Unlike stop, this also marks playback complete and resets the animation even when no player
	 * was ever created.
	 */
	private void stopAll() {
		this.isPlayComplete = true;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		stopAnimation();
	}

	/**
	 * 停止当前正在播放的动画和声音
	 */
	public void stop() {
		// The animation is reset only when a player exists.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			stopAnimation();
		}
	}

	public boolean isPlayComplete() {
		return isPlayComplete;
	}

	public void setPlayComplete(boolean isPlayComplete) {
		this.isPlayComplete = isPlayComplete;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        if(mCompletionListener != null){
            mCompletionListener.onCompletion(mFlagImageView, mp, bean);
        }
        stopAll();
	}

    public void setOnCompletionListener(OnCompletionListener l){
        mCompletionListener = l;
    }
    /**
     * Fired on completion, on error and on setup failure, with the flag view from the latest
     * GetIntence call.
     */
    public interface OnCompletionListener{
        void onCompletion(ImageView iv, MediaPlayer mp, ChatEntity bean);
    }

}
