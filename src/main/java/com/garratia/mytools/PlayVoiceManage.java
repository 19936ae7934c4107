/*
 * Coordinates voice playback for a chat list. A tapped sent message is toggled directly. A tapped
 * received message starts a background pass that plays it and then each later unplayed received
 * message in order. The worker blocks in play until the voice loader has finished fetching the
 * clip, and again until onCompletion calls notifyAll, so clips play one after another. Playback
 * starts on the Handler's thread through START_PLAY_VOICE messages, and onCompletion saves the
 * played state through DBOperator.
 */
package com.garratia.mytools;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.garratia.dao.DBOperator;
import com.garratia.im.ChatEntity;
import com.garratia.sun.bean.VoiceBean;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @类描述：播放声音管理类
 */
public class PlayVoiceManage implements PlayVoice.OnCompletionListener {

	private static final int START_PLAY_VOICE = 0X01;

	private static final int UPDATE_FLAG_IMAGEVIEW = 0X02;

	private static final int STOP_PLAY_VOICE = 0X03;

	private Context mContext;

	private ExecutorService mExecutorService;

	private DBOperator mDbOperator;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object. PlayVoice calls and view changes therefore happen there, not on the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_PLAY_VOICE:
				VoiceBean vb = (VoiceBean) msg.obj;
				if (vb != null) {
					mPlayVoice = PlayVoice.GetIntence(mContext,
							vb.getImageView(), vb.getChatEntity(),
							vb.getFlagIV());
					mPlayVoice.setOnCompletionListener(PlayVoiceManage.this);
					mPlayVoice.run();
				}
				break;
			case UPDATE_FLAG_IMAGEVIEW:
				ImageView iv = (ImageView) msg.obj;
				// arg1 is 1 for a message already heard, which hides its flag; 0 shows the flag.
				iv.setVisibility(msg.arg1 == 1 ? View.GONE : View.VISIBLE);
				break;
			case STOP_PLAY_VOICE:
				if (mPlayVoice != null) {
					mPlayVoice.stop();
				}
				break;
			}
		}
	};

	private PlayVoice mPlayVoice;

	private List<VoiceBean> mVoiceList;

	public PlayVoiceManage(Context context) {
		this.mContext = context;
		mDbOperator = new DBOperator(context);
	}

	private void play(ImageView iv, ChatEntity chat) {
		mPlayVoice = PlayVoice.GetIntence(mContext, iv, chat, null);
		mPlayVoice.run();
	}

	public void startPlay(final List<VoiceBean> voiceList,
			final ChatEntity chat, final ImageView iv, boolean isSend,
			final VoiceLoader voiceLoader) {
		if (chat != null) {
			// A missing guid is derived the same way PlayVoice derives its id: characters 5 to 36
			// of the content after removing spaces.
			if (chat != null && chat.getGuid() == null) {
				String guid = chat.getContent();
				if (guid == null) {
					return;
				}
				guid = guid.replaceAll(" ", "").substring(5, 37);
				chat.setGuid(guid);
			}
			// 播放发送
			if (isSend) {
				// Sent messages toggle: a tap while playing stops playback, otherwise the clip
				// plays on the calling thread without waiting.
				if (chat.isVoicePlaying()) {
					mHandler.sendMessage(mHandler.obtainMessage(STOP_PLAY_VOICE,
							chat));
				} else {
					play(iv, chat);
				}
			} else {// 播放接收
				// Each received-message tap replaces the list and cancels any earlier worker
				// before starting a new one.
				this.mVoiceList = voiceList;
				if (mVoiceList == null
						|| (mVoiceList != null && mVoiceList.size() == 0)) {
					return;
				}

				shunDownExecutorService();
				mExecutorService = Executors.newSingleThreadExecutor();
				mExecutorService.execute(new Runnable() {
					@Override
					public void run() {
						int startPositon = -1;
						VoiceBean vb;
						ImageView imageView;
						ChatEntity chatEntity;
						String guid;
						boolean isPlay;
						ImageView flagIV;
						// The interrupt check lets shutdownNow, from a later tap or from stop, end
						// the pass between messages.
						for (int i = 0; i < mVoiceList.size() && !Thread.currentThread().isInterrupted(); i++) {
							vb = mVoiceList.get(i);
							imageView = vb.getImageView();
							chatEntity = vb.getChatEntity();
							guid = chatEntity.getContent();
							guid = guid.replaceAll(" ", "").substring(5, 37);
							isPlay = chatEntity.isVoicePlay();
							flagIV = vb.getFlagIV();
							if (flagIV != null) {
								mHandler.sendMessage(mHandler.obtainMessage(
										UPDATE_FLAG_IMAGEVIEW, isPlay ? 1 : 0,
										0, flagIV));
							}
							// The tapped entry is the one with a matching guid and the same view
							// id; its index marks where the sequence begins.
							if (chatEntity != null
									&& chatEntity.getGuid() != null
									&& chatEntity.getGuid()
											.equals(chat.getGuid())
									&& iv.getId() == imageView.getId()) {
								startPositon = i;
								// Tapping a message that is already playing stops it and ends the
								// whole pass.
								if (chatEntity.isVoicePlaying()) {
									mHandler.sendMessage(mHandler
											.obtainMessage(STOP_PLAY_VOICE,
													chatEntity));
									return;
								}
								play(vb, voiceLoader, guid);
							} else if (i > startPositon && startPositon != -1) {
								if (isPlay) {
									continue;
								}
								play(vb, voiceLoader, guid);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * shutdownNow interrupts the worker, which wakes it from either wait in play.
	 */
	private void shunDownExecutorService() {
		if (mExecutorService != null && !mExecutorService.isShutdown()) {
			mExecutorService.shutdownNow();
		}
	}

	public void stop() {
		if (mPlayVoice != null) {
			mPlayVoice.stop();
		}
		shunDownExecutorService();
	}

	/**
	 * Holds this object's monitor so wait() below is legal. wait releases the monitor, which lets
	 * onCompletion enter and call notifyAll.
	 */
	private synchronized void play(VoiceBean vb, VoiceLoader voiceLoader,
			String guid) {
		synchronized (voiceLoader) {
			// Depends on the loader calling notify or notifyAll on itself when a guid finishes
			// loading; until then this loop keeps waiting.
			while (voiceLoader.isVoiceLoading(guid)) {
				try {
					voiceLoader.wait();
				} catch (InterruptedException e) {
					// Restoring the interrupt flag lets the loop condition in startPlay see it and
					// stop.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		mHandler.sendMessage(mHandler.obtainMessage(START_PLAY_VOICE, vb));
		try {
			// Blocks the worker until onCompletion runs for the clip just queued; an interrupt
			// ends the wait early.
			wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public synchronized void onCompletion(final ImageView iv, MediaPlayer mp,
			final ChatEntity chatEntity) {
		// Marks the message as heard so later passes skip it, then saves that to the database.
		chatEntity.setVoicePlay(true);
		chatEntity.setVoicePlaying(false);
		if (iv != null) {
			iv.setVisibility(View.GONE);
		}
		mDbOperator.updateSingleChatLog(chatEntity);
		// Wakes the worker waiting in play so it moves on to the next message.
		notifyAll();
	}

	public List<VoiceBean> getVoiceList() {
		return mVoiceList;
	}

	public void setVoiceList(List<VoiceBean> mVoiceList) {
		this.mVoiceList = mVoiceList;
	}

}
