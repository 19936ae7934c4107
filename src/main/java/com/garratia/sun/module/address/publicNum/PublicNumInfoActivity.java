/*
 * Shows one public account's profile and lets the user follow or unfollow it. onCreate reads the
 * entry from the Intent, converts its id and asks MyGroupHttp for details. MyGroupHttp reports
 * back through mHandler, which fills the views and records the follow state via showStatus. A tap
 * on the button sends a follow or unfollow request depending on mPublicStatus. The handler's reply
 * then updates the button text and the activity result. The two static bitmap helpers stand apart
 * from that flow.
 */
package com.garratia.sun.module.address.publicNum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.httpbackground.MyGroupHttp;
import com.garratia.im.ChatEntity;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

import jsondata.groupitem.PublicNumInfoBean;

import reconstruction.controller.shared.BaseActivity;

/**
 * 公众号详情：名称、账号、功能介绍、认证信息，以及关注 / 取消关注。
 * Intent："chat_MSG"（ChatEntity，groupid 为 "publicId:" + 服务器 id）、"publicActiveStatus"（1 = 不可退订，不显示按钮）。
 * 关注状态一旦改变即 setResult(RESULT_OK)，带 "attentionStatus"（1 已关注，0 未关注）：
 * 搜索列表据此更新该行，公众号聊天界面据此关闭。
 */
public class PublicNumInfoActivity extends BaseActivity {

	/**
	 * Built in onCreate with mHandler, so every response arrives as a message to mHandler, whose
	 * looper is the one of the thread that created the activity.
	 */
	private MyGroupHttp https;
	private String mPublicId;
	/**
	 * Follow state: 0 shows the follow text, anything else shows cancel. It stays 0 until details
	 * arrive, so a tap before that sends a follow request.
	 */
	private int mPublicStatus;
	private Button mSubscribeBtn;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyGroupHttp.TO_GET_PUBLIC_NUM_INFO:
				PublicNumInfoBean bean = (PublicNumInfoBean) msg.obj;
				if (bean == null) {
					Toast.makeText(PublicNumInfoActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					break;
				}
				// A null name becomes empty before decoding. The single-argument decode uses the
				// platform default charset.
				String name = URLDecoder.decode(bean.getPublicName() == null ? "" : bean.getPublicName());
				setTitle(name);
				((TextView) findViewById(R.id.service_num_info_tv_name)).setText(name);
				((TextView) findViewById(R.id.service_num_info_tv_num)).setText(bean.getSysId());
				((TextView) findViewById(R.id.service_num_info_tv_desc)).setText(bean.getPublicDes());
				((TextView) findViewById(R.id.service_num_info_tv_auth)).setText(bean.getSysAuthenticate());
				if (!TextUtils.isEmpty(bean.getPublicImg())) {
					ImageLoader.getInstance().displayImage(bean.getPublicImg(), (ImageView) findViewById(R.id.service_num_info_iv_logo));
				}
				showStatus(bean.getPublicStatus());
				break;
			case MyGroupHttp.TO_GET_PUBLIC_NUM_SUBSCRIBE:
			case MyGroupHttp.TO_GET_PUBLIC_NUM_UNSUBSCRIBE:
				// Re-enabled whether the request succeeded or not, undoing the disable done in
				// onClick.
				mSubscribeBtn.setEnabled(true);
				if (msg.obj == null) {
					Toast.makeText(PublicNumInfoActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
					break;
				}
				// The new state comes from msg.what, not from the response body: a subscribe reply
				// gives 1, an unsubscribe reply gives 0.
				showStatus(msg.what == MyGroupHttp.TO_GET_PUBLIC_NUM_SUBSCRIBE ? 1 : 0);
				Intent data = new Intent();
				data.putExtra("attentionStatus", mPublicStatus);
				// Each successful change replaces the previous result, so the caller receives only
				// the last state.
				setResult(RESULT_OK, data);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_num_info);
		// The extra must be present. Its groupid is converted to the server id that every request
		// below uses.
		ChatEntity records = (ChatEntity) getIntent().getSerializableExtra("chat_MSG");
		mPublicId = Agreement.switchLocalPublicIdToServerId(records.getGroupid());
		setTitle(URLDecoder.decode(records.getName() == null ? "" : records.getName()));
		mSubscribeBtn = (Button) findViewById(R.id.service_num_info_btn_subscribe);
		mSubscribeBtn.setVisibility(getIntent().getIntExtra("publicActiveStatus", 0) == 1 ? View.GONE : View.VISIBLE);
		mSubscribeBtn.setOnClickListener(this);
		https = new MyGroupHttp(this, mHandler);
		// Sent last, after mSubscribeBtn is assigned, because the handler writes to the button
		// when the reply arrives.
		https.doGetPublicNumInfo(mPublicId);
	}

	private void showStatus(int status) {
		mPublicStatus = status;
		mSubscribeBtn.setText(status == 0 ? R.string.attention : R.string.cancel_attention);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.service_num_info_btn_subscribe) {
			// Stays disabled until the handler gets the reply, so repeated taps cannot send
			// overlapping requests.
			mSubscribeBtn.setEnabled(false);
			if (mPublicStatus == 0) {
				https.doGetPublicNumCheck(mPublicId);
			} else {
				https.doGetPublicNumUnCheck(mPublicId);
			}
		}
	}

	/** 压缩到 100KB 以内（JPEG 质量逐次降低）后重新解码 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// The check uses integer division, so output up to 103,423 bytes (100*1024+1023) already
		// passes. Quality steps 100, 90, ..., 10 and stops at 10 even if the image is still
		// larger.
		while (out.size() / 1024 > 100 && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// Returns a new bitmap decoded from the final JPEG bytes. Any transparency is lost,
		// because JPEG has no alpha.
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/** 圆角图：圆角半径为短边的 1/8 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// For example, a 200×120 bitmap gives r = 120/8 = 15.
		float r = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
