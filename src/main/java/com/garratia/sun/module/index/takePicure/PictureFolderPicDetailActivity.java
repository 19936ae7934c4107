/*
 * Shows a full-screen, swipeable pager over the ImageFile list sent in EXTRA_IMAGE_URLS. It opens
 * on EXTRA_IMAGE_INDEX, or on the position saved under STATE_POSITION after a restart. Each page
 * is a LookUploadImageDetailFragment, and the title shows "current/total" and follows page
 * changes.
 */
package com.garratia.sun.module.index.takePicure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.custom.HackyViewPager;

import java.util.ArrayList;

import reconstruction.controller.shared.BaseActivity;

public class PictureFolderPicDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String
			EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";


	private ArrayList<ImageFile> filePathStr;

	private TextView tvTitle;
	private RelativeLayout vgTitleBack;
	private HackyViewPager ivBigImg;
	private int pagerPosition;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_upload_edit);
		filePathStr = (ArrayList<ImageFile>) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		// Saved state wins over the intent extra, so the screen keeps its page after the activity
		// is recreated.
		pagerPosition = savedInstanceState != null ? savedInstanceState.getInt(STATE_POSITION) : getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		initview();
		ivBigImg = (HackyViewPager) findViewById(R.id.picture_big_img_iv);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), filePathStr);
		ivBigImg.setAdapter(mAdapter);
		ivBigImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based; on the third of 7 pages the indicator string is formatted
				// with 3 and 7.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, ivBigImg.getAdapter().getCount());
				setTitle(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		ivBigImg.setCurrentItem(pagerPosition);
	}


	private void initview() {
		// Relies on pagerPosition being set before this call; with no list, the current title is
		// kept.
		setTitle(filePathStr == null ? getTitle() : (pagerPosition + 1) + "/" + filePathStr.size());
		setTitleCenter();
	}


	/**
	 * FragmentStatePagerAdapter saves and removes fragments that are out of view, which keeps
	 * memory bounded for long picture lists.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<ImageFile> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageFile> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return LookUploadImageDetailFragment.newInstance(fileList.get(position));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the current page.
		outState.putInt(STATE_POSITION, ivBigImg.getCurrentItem());
	}
}
