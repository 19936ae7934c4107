/*
 * Builds paged emoji pickers from the app's asset files and turns a picked cell into a span that
 * shows its image. createGridView orders root assets by their numeric suffix (_101.gif, _102.gif
 * and so on) and inserts a backspace icon as the last cell of each 28-cell page. It then wraps
 * each page in a seven-column GridView backed by a DateAdapter. dealwith reads the same imagePaths
 * list by page and cell, so createGridView must run first.
 */
package com.garratia.mytools;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.GridView;

import com.garratia.adapter.DateAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyExpressions {
	public static final String EXPRESSION_ZHENG_ZE = "";
    BitmapFactory.Options bmpfactoryOptions;
	/**
	 * Cells per page: 27 emoji plus the backspace. It is a float so the page-count division in
	 * createGridView is not truncated.
	 */
	private static final float PAGE_SIZE = 28;
	Context con;
	private List<String> imagePaths = new ArrayList<String>();
	private List<GridView> list;
	private List<DateAdapter> adapterList;


	public MyExpressions(Context con) {
		list = new ArrayList<GridView>();
		adapterList = new ArrayList<DateAdapter>();
		this.con = con;
		bmpfactoryOptions = new BitmapFactory.Options();
	}

	//创建表情GridView
	public List<GridView> createGridView() {
		try {
			String files[] = con.getResources().getAssets().list("");
			int max = files.length+101;
			// The outer loop walks suffix numbers from 101 upward, and the inner loop scans every
			// asset for one ending in _N.gif. Order therefore follows the number, not the listing,
			// and a number with no match is skipped.
			for(int i = 101;i<max;i++){
				for(int j =101;j<max;j++){
					String assetName = files[j-101];
					if(assetName.endsWith("_"+i+".gif")){
						try {
							imagePaths.add(""+assetName);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
			// Backspace count is the ceiling of asset entries over 27, e.g. 60 entries gives 3.
			int nums = files.length/27+(files.length%27==0?0:1);
			//添加退格
			for(int i = 0;i<nums;i++){
				if(i==nums-1){
					imagePaths.add("emoji/chatdel.png");
				}else{
					// Each earlier insert shifts later items by one, so indexes (i+1)*27+i give
					// 27, 55, 83, the last slot of each 28-cell page.
					imagePaths.add((i+1)*27+i, "emoji/chatdel.png");
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}


		int pageCount = (int) Math.ceil(imagePaths.size() / PAGE_SIZE);
		for (int i = 0; i < pageCount; i++) {
			final GridView gridView = new GridView(con);
			DateAdapter da;
			System.gc();
			// Adapters from an earlier call are reused by page index; only the GridViews are
			// created anew.
			if (adapterList.size() > 0 && i < adapterList.size()) {
				da = adapterList.get(i);
			}else{
				da = new DateAdapter((Activity) con, imagePaths, i, con);
				adapterList.add(i, da);
			}
			gridView.setAdapter(da);

			System.gc();

			gridView.setNumColumns(7);
			gridView.setHorizontalSpacing(8);

			list.add(gridView);
		}
		return list;
	}


	//表情转换
	@SuppressWarnings("deprecation")
	public SpannableString dealwith(int x, int current) {
		AssetManager am = con.getAssets();

		// Flat index from page and cell, e.g. cell 3 on page 1 gives 3+28=31.
		int gridID = x + current * 28;
		Bitmap bitmap = null;
		try {
			InputStream is = am.open(imagePaths.get(gridID));
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SpannableString spannableString = null;
		if (bitmap == null) {
			spannableString = new SpannableString(EXPRESSION_ZHENG_ZE);
		} else {
			ImageSpan imageSpan = new ImageSpan(con, bitmap);
			// The tag number is gridID-(current-1)+100; page 0, cell 0 gives 101, the first asset
			// suffix.
			String str = "):_"
					+ String.valueOf((gridID - (current - 1)) + 100) + " ";
			spannableString = new SpannableString(str);
			spannableString.setSpan(imageSpan, 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
