/*
 * Shows a square crop of the image passed in the PATH extra and on confirm writes it as a JPEG in
 * the app cache. onCreate builds the crop once with cut and finishes at once if that fails;
 * onClick saves or cancels and always finishes, so mBitmap is always set whenever a button can be
 * pressed.
 */
package com.garratia.sun.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garratia.sun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪选来的图片（头像、群标志）：取原图中央最大的正方形，缩到 CUT_SIZE 见方。
 * 传入 PATH = 原图路径；点确定后以 RESULT_PATH 返回裁剪后 JPEG 的路径，点取消不带数据返回。
 */
public class ImageCutActivity extends Activity implements View.OnClickListener {

	/**
	 * Side length in pixels of the output square. Smaller crops are kept at their own size rather
	 * than enlarged.
	 */
	private static final int CUT_SIZE = 300;

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_cut);
		mBitmap = cut(getIntent().getStringExtra("PATH"));
		if (mBitmap == null) {
			Toast.makeText(this, "照片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.image_cut_view)).setImageBitmap(mBitmap);
		findViewById(R.id.image_cut_cancel).setOnClickListener(this);
		findViewById(R.id.image_cut_ok).setOnClickListener(this);
	}

	/** 读图（按比例缩小读入）并取中央正方形 */
	private static Bitmap cut(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.min(options.outWidth, options.outHeight);
		// A header that cannot be read gives a width or height of zero or less, and it is treated
		// like a missing file.
		if (side <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Example: a 4000x3000 photo has side 3000; the sample doubles to 8 because 3000/8 = 375
		// is still at least 300 and 3000/16 is not. That decodes about 500x375.
		while (side / (options.inSampleSize * 2) >= CUT_SIZE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Continuing the example, side is 375 and the crop starts at x (500-375)/2 = 62, y 0,
		// giving the centred 375 square.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		// The 375 square is scaled down to 300x300; a 200x200 source stays 200x200.
		return side > CUT_SIZE ? Bitmap.createScaledBitmap(square, CUT_SIZE, CUT_SIZE, true) : square;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_cut_ok) {
			// The timestamp makes each saved crop a new file, so earlier results are not
			// overwritten.
			File file = new File(getCacheDir(), "cut_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
