/*
 * Press-and-hold button that records microphone audio to an AMR file in the voice cache directory.
 * A touch down picks a file name, starts MediaRecorder, shows an indicator dialog and starts a
 * timer. A worker thread polls the amplitude every 200 ms and posts level indices to
 * ShowVolumeHandler, which swaps the microphone image. Lifting the finger finishes the recording,
 * or cancels it if the finger ends more than 50 px above where it went down, and the timer forces
 * a finish after about 60 seconds. stopRecording and the polling thread lock the same monitor, so
 * the poll can't read a recorder that is being released.
 */
package com.alririo.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.util.CacheTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RecordButton extends Button {

	/**
	 * Recordings shorter than this many milliseconds are discarded; it also sets the timer's first
	 * delay, 2000 * 25 = 50000 ms.
	 */
	private static final int MIN_INTERVAL_TIME = 2000;
	/**
	 * Message codes for han: DISMISS closes the indicator and too-short dialogs, and TIMERS is one
	 * countdown tick.
	 */
	private static final int DISMISS = 0x1;
	private static final int TIMERS = 0x2;
	private Dialog recordIndicator;
	private MediaRecorder recorder;
	private ObtainDecibelThread thread;
	private Handler volumeHandler;
	private OnFinishedRecordListener finishedListener;
	private float down_y = 0;
	private LayoutInflater inflater = null;
	/**
	 * These are static, so they point at the views of whichever instance last opened an indicator
	 * dialog in initDialogAndStartRecord.
	 */
	private static ImageView imageview;
	private static ImageView cancel_imag;
	private static TextView textview;
	/**
	 * Microphone level images, indexed by the what field of messages to ShowVolumeHandler; the
	 * polling thread sends only indices 1 to 5.
	 */
	private static int[] res = { R.drawable.mic_1, R.drawable.mic_2,
			R.drawable.mic_3, R.drawable.mic_4, R.drawable.mic_5,
			R.drawable.mic_6 };
	/**
	 * Non-null only while a recording has started successfully, so the touch handlers use it as
	 * the "recording" flag.
	 */
	Timer timer = null;
	TimerTask task = null;
	/**
	 * Seconds left in the final countdown, reset to 10 each time a timer is created.
	 */
	private int recLen = 10;
	private TextView tv;
	private PopupWindow popupWindow;
	private BitmapFactory.Options opt;
	/**
	 * Output path, cleared after each finish or cancel so the next press gets a new random name.
	 */
	private String mFileName = null;
	/**
	 * Stays true until the red cancel state has been drawn during the current upward swipe, so
	 * that state is set once per crossing.
	 */
	private boolean isfirst = false;
	private File cacheDir;

	private long startTime;
	private String guid;
	private Context context;

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	private void init(Context context) {
		this.context = context;
		volumeHandler = new ShowVolumeHandler();
		inflater = LayoutInflater.from(context);
		cacheDir = new File(CacheTool.getVoiceSaveRootPath());
		opt = new BitmapFactory.Options();
		// RGB_565 with inSampleSize 2 decodes the level images at half width and half height, at
		// two bytes per pixel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
	}

	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			isfirst = true;

			down_y = event.getY();

			setBackgroundResource(R.drawable.session_voice_btn_p);
			setText("松开结束");
			setTextColor(Color.WHITE);

			initDialogAndStartRecord();

			return true;

		case MotionEvent.ACTION_UP:

			if (timer != null) {
				// Y decreases upward, so a release more than 50 px above the touch-down point
				// discards the recording; for example, down at 300 and up at 240 gives -60 and
				// cancels.
				if ((event.getY() - down_y) < -50) {
					cancelRecord();
				} else {
					finishRecord();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (timer != null) {
				if ((event.getY() - down_y) < -50) {
					if (isfirst) {
						textview.setText("松开手指，取消发送");
						textview.setTextColor(Color.RED);
						imageview.setVisibility(View.INVISIBLE);
						cancel_imag.setBackgroundResource(R.drawable.voice_cancel);
						cancel_imag.setVisibility(View.VISIBLE);
						isfirst = false;
					}
				} else {
					// Back below the threshold, the normal hint and image return and isfirst is
					// re-armed.
					textview.setText("手指上滑，取消发送");
					textview.setTextColor(Color.WHITE);
					imageview.setVisibility(View.VISIBLE);
					cancel_imag.setVisibility(View.INVISIBLE);
					isfirst = true;
				}
			}
			return true;

		// A cancelled gesture discards the recording.
		case MotionEvent.ACTION_CANCEL:
			if (timer != null) {
				cancelRecord();
			}
			break;

		default:
			return true;
		}
		return true;
	}

	/**
	 * A new timer is created only if none exists. The first tick runs after 50 s, then one runs
	 * each second; ticks go through han so the UI work runs on han's thread, not the timer thread.
	 */
	private synchronized void init_timer() {

		if (timer == null) {
			recLen = 10;
			task = new TimerTask() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = TIMERS;
					han.sendMessage(msg);
				}
			};

			timer = new Timer();

			timer.schedule(task, MIN_INTERVAL_TIME * 25, 1000);

		}

	}

	/**
	 * This also hides the countdown popup; repeat calls only dismiss the popup again.
	 */
	private void cancel_timer() {

		CloseToast();

		if (timer != null) {

			timer.cancel();

			timer = null;

		}

		if (task != null) {

			task.cancel();

			task = null;

		}

	}

	/**
	 * The dialog and its views are rebuilt on every press. The indicator is shown and the timer
	 * started only if startRecording returns true; otherwise timer stays null and later move and
	 * up events are ignored.
	 */
	private void initDialogAndStartRecord() {

		startTime = System.currentTimeMillis();

		recordIndicator = new Dialog(getContext(),
				R.style.like_toast_dialog_style);
		View views = inflater.inflate(R.layout.voices_layout, null);
		imageview = (ImageView) views.findViewById(R.id.voices_moives);
		cancel_imag = (ImageView) views.findViewById(R.id.voices_cancel_ba);
		textview = ((TextView) views.findViewById(R.id.voices_text));
		recordIndicator.setContentView(views);

		recordIndicator.setOnDismissListener(onDismiss);


		// A leftover path is reused only if it is set and at least 5 characters long; guid is the
		// dash-free UUID that names the file.
		if (mFileName == null || mFileName.length() < 5) {
			guid = UUID.randomUUID().toString().replaceAll("-", "");
			File file = new File(cacheDir, guid + ".amr");
			mFileName = file.getAbsolutePath();
		}

		try {

			boolean msg = startRecording();
			if (msg) {
				recordIndicator.show();
				init_timer();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void finishRecord() {
		cancel_timer();

		setBackgroundResource(R.drawable.session_voice_btn_n);
		setText("按住说话");
		setTextColor(Color.rgb(20, 145, 242));
		stopRecording();
		// The duration is measured from touch-down, not from recorder start. Under 2000 ms the
		// file is deleted and both dialogs close 1 s later through han.
		long intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < MIN_INTERVAL_TIME) {

			tooshort();
			han.sendMessageDelayed(han.obtainMessage(DISMISS, recordIndicator), 1000);
			File file = new File(mFileName);
			file.delete();
			mFileName = null;
		} else {

			recordIndicator.dismiss();
			// Seconds are truncated: 3700 ms reports 3.
			if (finishedListener != null)
				finishedListener.onFinishedRecord(guid,mFileName, Integer
						.valueOf(String.valueOf(intervalTime / 1000)));

			mFileName = null;

		}
	}

	Dialog dia_tooshort;

	private void tooshort() {

		dia_tooshort = new Dialog(getContext(),
				R.style.like_toast_dialog_style);
		View v = inflater.inflate(R.layout.voices_too_short, null);
		dia_tooshort.setContentView(v);
		dia_tooshort.show();
	}

	/**
	 * This resets the button, stops the recorder and deletes the file. startRecording also reaches
	 * it on failure, before the indicator has been shown.
	 */
	private void cancelRecord() {

		cancel_timer();

		setBackgroundResource(R.drawable.session_voice_btn_n);
		setText("按住说话");
		setTextColor(Color.rgb(20, 145, 242));
		stopRecording();
		recordIndicator.dismiss();
		Toast.makeText(getContext(), "录音取消", Toast.LENGTH_SHORT).show();
		File file = new File(mFileName);
		file.delete();
		mFileName = null;
	}

	public void ShowToast() {

		// This requires the context to be an Activity; the popup is 250 px wide, ignores touches
		// and sits 150 px up from the bottom centre.
		View layout = ((Activity) context).getLayoutInflater().inflate(
				R.layout.record_toast, null);

		tv = (TextView) layout.findViewById(R.id.tvMsg);

		popupWindow = new PopupWindow(layout, 250, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popupWindow.setTouchable(false);

		popupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
	}

	public void CloseToast() {

		if (popupWindow != null) {

			popupWindow.dismiss();
		}

	}

	/**
	 * Returns true only when prepare and start succeed within 1000 ms, and only then starts the
	 * polling thread. A slower start or any exception cancels the recording and returns false.
	 */
	private boolean startRecording() {
		recorder = new MediaRecorder();
		try {
			long time1 = System.currentTimeMillis();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			recorder.start();

			long time2 = System.currentTimeMillis();
			long nduration = time2 - time1;
			if (nduration < 1000) {
				thread = new ObtainDecibelThread();
				thread.start();
				return true;
			} else {
				cancelRecord();
			}

		} catch (Exception e) {
			Log.i(getClass().getName(), "===>录音没有相关权限" + e.getMessage());
			cancelRecord();
			e.printStackTrace();
		}
		return false;
	}

	private Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS:
				((Dialog) msg.obj).dismiss();
				// This also closes the too-short dialog created just before the message was
				// posted.
				dia_tooshort.dismiss();
				break;

			case TIMERS:
				// The first tick shows the popup with 10, and later ticks show 9 down to 0; after
				// 0 is shown, recLen becomes -1 and the recording finishes, about 60 s after it
				// began.
				if (recLen == 10) {
					ShowToast();
				}
				tv.setText("录音时间还剩" + recLen + "秒");
				recLen--;
				if (recLen <= -1) {
					finishRecord();
				}
				break;
			}
		};
	};

	/**
	 * Dismissal of the current indicator also stops recording. stopRecording nulls what it stops, so
	 * repeat calls do nothing.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (dialog == recordIndicator) {
				stopRecording();
			}
		}
	};

	/**
	 * Runs under the same lock as the polling thread's block. recorder.stop can throw
	 * RuntimeException, but release and nulling run regardless, so a second call does nothing.
	 */
	private synchronized void stopRecording() {
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}



	class ShowVolumeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.what indexes res directly, and the image is decoded with the shared scaled
			// options.
			InputStream is = getResources().openRawResource(res[msg.what]);
			try {
				imageview
						.setImageBitmap(BitmapFactory.decodeStream(is, null, opt));
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class ObtainDecibelThread extends Thread {

		/**
		 * This is volatile so that exit, called from another thread, is seen by the loop.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				int x;
				synchronized (RecordButton.this) {
					// This is checked under the lock because stopRecording may have released the
					// recorder during the sleep.
					if (recorder == null || !running) {
						break;
					}

					// map the current amplitude in decibels to a microphone level image
					x = recorder.getMaxAmplitude();
				}
				if (x != 0) {
					// f is 10·log10(amplitude): an amplitude of 1000 gives 30, which selects level
					// 3 (26–29 gives 2, 30–33 gives 3); zero readings are skipped.
					int f = (int) (10 * Math.log(x) / Math.log(10));
					if (f < 26)
						volumeHandler.sendEmptyMessage(0x1);
					else if (f < 30)
						volumeHandler.sendEmptyMessage(0x2);
					else if (f < 34)
						volumeHandler.sendEmptyMessage(0x3);
					else if (f < 37)
						volumeHandler.sendEmptyMessage(0x4);
					else
						volumeHandler.sendEmptyMessage(0x5);
				}
			}
		}
	}

	/**
	 * Receives guid, the absolute file path and whole seconds, only after a recording of at least
	 * 2000 ms.
	 */
	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String guid,String audioPath, int recordTime);
	}
}
