/*
 * Shows a swipeable full-screen gallery of image paths passed in the intent, starting at a given
 * index. onCreate reads the "image_urls" array and "image_index", sets the title and builds a
 * pager whose page fragments are created on demand from the list. Selecting a page updates the
 * title counter. Leaving through the title back controls or the back key sets result code 0xff
 * before finishing.
 */
package com.garratia.sun.module.index.takePicure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class LookatBozhanGalleryBigPhoto extends BaseActivity {
    /**
     * Holds the page count and each page's source for the adapter; filled once in onCreate.
     */
    private ArrayList<String> filePathList = new ArrayList<String>();
    private ViewPager take_picture_view_pager;
    private int pagerPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.construction_site_take_picture_lookat_bozhan_gallery_bigphoto);
        String[] filePathStr = getIntent().getStringArrayExtra("image_urls");
        filePathList.addAll(Arrays.asList(filePathStr));
        pagerPosition =  getIntent().getIntExtra("image_index", 0);
        // The title counter is 1-based; e.g. index 2 of 5 images shows "(3/5)".
        setMyTitle(pagerPosition,filePathList.size());
        initview();
        initviewPager();
    }
    public void setMyTitle(int postion, int total) {

        setLeftTitle(String.format("查看大图(%d/%d)", postion + 1,total));

    }
    private void initview() {
        take_picture_view_pager = (ViewPager) findViewById(R.id.take_picture_view_pager);
    }

    public void initviewPager() {
        FragmentManager fm = getSupportFragmentManager();
        // A state pager adapter drops page fragments that are off screen and keeps only their
        // saved state, which keeps memory bounded for long lists.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(fm) {
            @Override
            public int getCount() {
                return filePathList.size();
            }
            @Override
            public Fragment getItem(int pos) {
                // Each page gets its path and an empty second argument.
                return Construction_Site_Take_picture_Image_Frament.newInstance(filePathList.get(pos),"");
            }
        };
        take_picture_view_pager.setAdapter(adapter);
        // Set after the adapter so the requested page exists to jump to.
        take_picture_view_pager.setCurrentItem(pagerPosition);
        take_picture_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the stored position in step with the visible page so the title counter
                // follows swipes.
                pagerPosition = arg0;
                setMyTitle(pagerPosition,filePathList.size());

            }

        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                setResult(0xff);
                finish();break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back event is handled here; repeats from holding the key go to the base
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(0xff);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
