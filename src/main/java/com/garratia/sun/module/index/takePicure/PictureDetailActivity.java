/*
 * Shows one folder's pictures in a full-screen pager, lets the user tick or untick each picture
 * against a total selection limit, and hands the updated list back to the caller. onCreate reads
 * the folder list, the limit and the overall selected count from the intent, then subtracts this
 * folder's ticked pictures so that allSelect holds only selections made elsewhere. The checkbox
 * listener and the page listener share the position field to know which bean to update. The send
 * counter is mostly rebuilt as allSelect plus getSelectNum. Back and send both return the same
 * result extras and finish.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

import java.util.ArrayList;

import jsondata.choice.SinglePictureBean;

public class PictureDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String PIC_DETAIL_INTENT_PATH = "PIC_PATH";

    private ViewPager take_picture_view_pager;

    private TextView tvSend;
    private CheckBox cbCheck;

    /**
     * Index of the page now shown; the checkbox listener writes to the bean at this index, so it
     * must follow the pager.
     */
    private int position = 0;

    private ArrayList<SinglePictureBean> foldPictureList;
    private ArrayList<String> imagesPath;
    /**
     * Paths selected in other folders, or null when the caller passed none; returned on exit only
     * if non-empty.
     */
    private ArrayList<String> otherList;
    /**
     * Upper limit on selected pictures across all folders; 0 when the extra is missing.
     */
    private int totalNum;
    /**
     * Count of selections outside this folder, so the grand total is allSelect + getSelectNum().
     */
    private int allSelect;
    private int currentPosition;//单一相册中的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_big_img);

        getIntent().getStringExtra(PIC_DETAIL_INTENT_PATH);
        totalNum = getIntent().getIntExtra("totalNum", 0);
        foldPictureList = (ArrayList<SinglePictureBean>) getIntent().getSerializableExtra("action.images.path");
        // For this folder name the first entry is removed, shifting every later index down by one
        // before position and the pager use the list.
        if (getIntent().getStringExtra("foldername").equals("博站相册")) {
            foldPictureList.remove(0);
        }
        currentPosition = getIntent().getIntExtra("position", 0);
        allSelect = getIntent().getIntExtra("action.images.selected.sum", 0);
        // Example: the caller reports 5 selected and 2 of this folder's beans arrive checked, so
        // allSelect becomes 3 and the counter later shows 3 + 2 = 5.
        allSelect = allSelect - getSelectNum();

        position = currentPosition;
        setMyTitle(currentPosition, foldPictureList.size());

        // Must run after foldPictureList is loaded and trimmed, since the filtering compares
        // against its paths.
        otherList = getNotThisFolderPic();
        initview();

        initviewPager();

    }

    /**
     * 获取已经选择的不是这个相册的图片
     */
    public ArrayList<String> getNotThisFolderPic() {
        // Removes each path of this folder from the passed list in place, leaving only other
        // folders' selections; returns null if no list was passed, and an empty list unchanged.
        ArrayList<String> otherList = getIntent().getStringArrayListExtra("uploadList");
        if (otherList != null && otherList.size() > 0) {
            for (SinglePictureBean singlePictureBean : foldPictureList) {
                if (otherList.contains(singlePictureBean.getPicturePath())) {
                    otherList.remove(singlePictureBean.getPicturePath());
                }
            }
        }
        return otherList;
    }

    public void setMyTitle(int postion, int total) {
        // Converts the zero-based index to one-based, e.g. index 0 of 12 pictures gives (1/12).
        setLeftTitle(String.format("查看大图(%d/%d)", (postion + 1), total));
    }

    public int getSelectNum() {
        // Scans the whole folder list on every call; it is called on each counter refresh.
        int selectNum = 0;
        for (SinglePictureBean singlePictureBean : foldPictureList) {
            if (singlePictureBean.isChecked()) {
                selectNum++;
            }
        }
        return selectNum;
    }

    /**
     * 初始化标题控件
     */
    private void initview() {
        //初始化标题栏
        LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton ibTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
        ibTitleBack.setOnClickListener(this);
        TextView tvTitle = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
        tvTitle.setText(getTitle());
        RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout.findViewById(R.id.title_vg_back);
        vgTitleBack.setOnClickListener(this);
        cbCheck = (CheckBox) findViewById(R.id.picture_big_img_cb_check);
        // The initial state is set before the listener below is attached, so it runs no limit
        // check.
        cbCheck.setChecked(foldPictureList.get(currentPosition).isChecked());
        tvSend = (TextView) vgTitleLayout.findViewById(R.id.title_btn_send);
        tvSend.setOnClickListener(this);
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(getString(R.string.picture_select_num, allSelect + getSelectNum(), Integer.toString(totalNum)));
        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The limit is checked only when ticking a picture not already ticked; re-applying
                // an existing state, as onPageSelected does, skips it. Example: totalNum 9,
                // allSelect 6 and three ticked here, so ticking a fourth shows the toast and
                // reverts the box.
                if(!foldPictureList.get(position).isChecked()){
                    if (isChecked && allSelect + getSelectNum() == totalNum) {
                        Toast.makeText(PictureDetailActivity.this, "图片数量已经达到上限", Toast.LENGTH_SHORT).show();
                        // Unchecking fires this listener again with isChecked false, which stores
                        // false on the bean and refreshes the counter.
                        cbCheck.setChecked(false);
                        return;
                    }
                }
                foldPictureList.get(position).setChecked(isChecked);
                tvSend.setText(getString(R.string.picture_select_num, allSelect + getSelectNum(), Integer.toString(totalNum)));
            }
        });

        take_picture_view_pager = (ViewPager) findViewById(R.id.take_picture_view_pager);

    }

    public void initviewPager() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(fm) {

            @Override
            public int getCount() {
                return foldPictureList.size();
            }

            @Override
            public Fragment getItem(int pos) {
                // Each page fragment gets the picture path and the folder name from the intent.
                return Construction_Site_Take_picture_Image_Frament.newInstance(foldPictureList.get(pos).getPicturePath(), getIntent().getStringExtra("foldername"));
            }
        };
        take_picture_view_pager.setAdapter(adapter);
        // Set after the adapter so the pager opens on the picture at the passed position.
        take_picture_view_pager.setCurrentItem(currentPosition);
        take_picture_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int pageIndex) {
                // position is updated before the checkbox is set because setChecked can fire the
                // checkbox listener, which writes to the bean at position; with the old index it
                // would copy the new page's state onto the previous picture.
                position = pageIndex;
                setMyTitle(pageIndex, foldPictureList.size());
                cbCheck.setChecked(foldPictureList.get(pageIndex).isChecked());
                // For this folder name the counter shows only this list's ticked count, without
                // allSelect.
                if (getIntent().getStringExtra("foldername").equals("预览")) {
                    tvSend.setText(getString(R.string.picture_select_num, getSelectNum(), Integer.toString(totalNum)));
                } else {
                    tvSend.setText(getString(R.string.picture_select_num, allSelect + getSelectNum(), Integer.toString(totalNum)));
                }
            }

            public void onPageScrolled(int pageIndex, float v, int i1) {

            }

            public void onPageScrollStateChanged(int pageIndex) {
            }

        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                Intent data = new Intent();
                // Back and send return the same extras: the grand selected total, other folders'
                // paths when non-empty, and the list with its checked flags.
                data.putExtra("action.images.selected.sum", allSelect + getSelectNum());
                if (otherList != null && otherList.size() > 0) {
                    data.putStringArrayListExtra("uploadList", otherList);
                }
                data.putExtra("action.images.path", foldPictureList);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.title_btn_send:
                Intent datasend = new Intent();
                datasend.putExtra("action.images.selected.sum", allSelect + getSelectNum());
                if (otherList != null && otherList.size() > 0) {
                    datasend.putStringArrayListExtra("uploadList", otherList);
                }
                datasend.putExtra("action.images.path", foldPictureList);
                setResult(RESULT_OK, datasend);
                finish();
                break;
            default:
                break;
        }
    }

}
