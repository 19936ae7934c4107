/*
 * Lists the photos saved in the local camera directory, grouped by the day each file was last
 * modified, and lets the user select and delete them. initData builds the day groups from
 * getLocalBoZhanGallery. allFolder is the same list instance the adapter renders, so each refresh
 * clears and refills it in place and then notifies the adapter. The adapter's
 * ShowComponentListener switches the screen into delete mode, and its chooseList of selected file
 * paths is read and changed directly here. Selection, select-all, deletion and returning from
 * LookatBozhanGalleryBigPhoto all rebuild or update that shared state.
 */
package com.garratia.sun.module.index.takePicure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.util.CacheTool;
import com.garratia.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jsondata.choice.SinglePictureBean;
import jsondata.choice.SortByFolderBean;

public class ConstructionSiteGalleryActivity extends BaseActivity{

    private Button cancel;
    private Button certain;
    /**
     * Owns chooseList, the paths of the selected pictures, which select-all, cancel and delete
     * change directly.
     */
    private ConstructionSiteGalleryAdapter adapter;
    private FrameLayout frame;
    private ListView construction_site_take_picture_list;
    /**
     * Passed to the adapter once in initAdapter. Reassigning it would leave the adapter showing
     * the old list, so it is only cleared and refilled.
     */
    private ArrayList<SortByFolderBean> allFolder; //总的文件夹数组；
    /**
     * Request code used to start the big-picture viewer, checked again in onActivityResult.
     */
    public static final int REQUEST_LOOK_BIG_PICTURE = 0xFF;// 查看大图界面返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.construction_site_gallery_activity);
        setLeftTitle("博站相册");
        initView();
        initAdapter();
    }

    /**
     * 显示删除模式的控件
     */
    public void showDeleteModeComponent() {
        findViewById(R.id.head_title_llayout).setVisibility(View.VISIBLE);
        findViewById(R.id.left_title).setVisibility(View.GONE);
        findViewById(R.id.title_vg_back).setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        certain.setVisibility(View.VISIBLE);
        frame.setVisibility(View.VISIBLE);
        // Resets only the title count to 0; chooseList itself is cleared by cancel or delete.
        setAlreadyChooseTitle(0);
    }

    /**
     * 显示非删除模式的控件
     */
    public void showUnDeleteModeComponent() {
        findViewById(R.id.head_title_llayout).setVisibility(View.GONE);
        findViewById(R.id.left_title).setVisibility(View.VISIBLE);
        findViewById(R.id.title_vg_back).setVisibility(View.VISIBLE);
        cancel.setVisibility(View.GONE);
        certain.setVisibility(View.GONE);
        frame.setVisibility(View.GONE);
    }

    /**
     * 设置已选中的照片数量
     */
    public void setAlreadyChooseTitle(int size) {
        // A size of 3 gives "已选择3项".
        setTitle(String.format("已选择%d项", size));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.construction_site_take_picture_cancel://取消删除
                // Leaves delete mode: hides the selection bar, unchecks every item, empties the
                // selection and restores the button label to "全选".
                showUnDeleteModeComponent();
                adapter.setShowComponent(false);
                adapter.setIsDeleteMode(false);
                adapter.notifyDataSetChanged();
                adapter.setAllChecked(false);
                certain.setText("全选");
                adapter.chooseList.clear();
                break;
            case R.id.construction_site_take_picture_certain:
                //全选 或者 全不选
                ArrayList<String> folderList = getData();
                // Compares the selected count with the number of files on disk, excluding
                // .nomedia. For example, with 5 files and 2 chosen, all 5 paths are chosen and the
                // label becomes "全不选"; pressing again with 5 of 5 chosen clears them.
                if (adapter.chooseList.size() == folderList.size()) {//全部选中
                    adapter.setAllChecked(false);
                    certain.setText("全选");
                    //全不选
                    adapter.chooseList.removeAll(folderList);
                } else {
                    adapter.setAllChecked(true);
                    adapter.chooseList.clear();
                    certain.setText("全不选");
                    adapter.chooseList.addAll(folderList);
                }
                setAlreadyChooseTitle(adapter.chooseList.size());
                adapter.notifyDataSetChanged();
                break;
            case R.id.delete_picture:// 删除照片
                // Deletion needs at least one selected path; the dialog shows how many files will
                // be removed.
                if (adapter.chooseList.size() > 0) {
                    new AlertDialog.Builder(this)
                            .setTitle("删除")
                            .setMessage(
                                    "确定要删除这" + adapter.chooseList.size() + "张照片吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After the files are deleted, the groups are rebuilt
                                            // from disk into the same list, and the selection and
                                            // its count go back to zero.
                                            FileUtils.deleteListFile(adapter.chooseList);
                                            allFolder.clear();
                                            allFolder.addAll(initData());
                                            adapter.chooseList.clear();
                                            certain.setText("全选");
                                            setAlreadyChooseTitle(adapter.chooseList.size());
                                            adapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("取消", null).show();
                } else {
                    Toast.makeText(this, "请先选择照片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initAdapter() {
        allFolder = initData();
        // adapter is null on the first call from onCreate; the else branch runs only if
        // initAdapter is called again.
        if (adapter == null) {
            adapter = new ConstructionSiteGalleryAdapter(allFolder,this, certain);
        } else {
            adapter.notifyDataSetChanged();
        }
        construction_site_take_picture_list.setAdapter(adapter);
        // When the adapter signals it, checkboxes are shown and the activity switches to delete
        // mode.
        adapter
                .setShowComponentListener(new ConstructionSiteGalleryAdapter.ShowComponentListener() {
                    @Override
                    public void OnShowComponentChange() {
                        adapter.setShowComponent(true);
                        adapter.notifyDataSetChanged();
                        showDeleteModeComponent();
                    }
                });
        adapter
                .setDeleteSavePictureListener(new ConstructionSiteGalleryAdapter.DeleteSavePictureListener() {
                    @Override
                    public void OnDeletePictureListener(ArrayList<String> chooseList) {
                        // Keeps the title count in step with each selection change in the adapter.
                        setAlreadyChooseTitle(chooseList.size());
                    }
                });
        adapter
                .setStartLookBigPictureListener(new ConstructionSiteGalleryAdapter.StartLookBigPictureListener() {
                    @Override
                    public void OnStartLookBigPictureListener(int position, String[] imageUrls) {
                        // Opens the viewer on the tapped picture, given by its index among all
                        // passed paths; the result triggers a rebuild.
                        Intent intent = new Intent(ConstructionSiteGalleryActivity.this,
                                LookatBozhanGalleryBigPhoto.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", position);
                        startActivityForResult(intent,REQUEST_LOOK_BIG_PICTURE);
                    }
                });
    }

    /**
     * 获取本地博站相册中所有图片的路径
     */
    public ArrayList<String> getData() {
        // Collects the path of every entry in the camera directory, unsorted. Its size is what
        // select-all compares against.
        ArrayList<String> folderList = new ArrayList<String>();
        File file = new File(CacheTool.getCameraPictureStringPath());
        for (File file1 : file.listFiles()) {
            folderList.add(file1.getPath());
        }

        // The .nomedia marker lives in the same directory but is not a photo, so it is dropped
        // from the paths.
        String hideFile = new File(CacheTool.getCameraPictureStringPath() + ".nomedia").getAbsolutePath();
        if (folderList.contains(hideFile)) {
            folderList.remove(hideFile);
        }
        return folderList;
    }
    private ArrayList<SortByFolderBean> initData() {
        ArrayList<SortByFolderBean> allFolder = new ArrayList<SortByFolderBean>();
        ArrayList<SinglePictureBean> folderList = null;
        String createDate = "";
        String fileTime;
        // Files arrive in descending name order. A new group starts whenever a file's day differs
        // from the previous file's day, so only adjacent files with the same day merge. For
        // example, three files whose days run A, A, B give two groups holding 2 and 1 pictures.
        for (File file : getLocalBoZhanGallery()) {
            long time = file.lastModified();
            fileTime = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINA).format(new Date(time));
            // The first 8 characters of the yyyyMMddHHmmss string are the year, month and day
            // digits, which form the group key.
            fileTime = fileTime.substring(0, 8);
            String path = file.getPath();
            // No day is recorded before the first file, so the first file always opens a group,
            // and folderList is set before the else branch appends to it.
            if (!createDate.equals(fileTime)) {
                createDate = fileTime;
                SortByFolderBean sortByFolderBean = new SortByFolderBean();
                folderList = new ArrayList<SinglePictureBean>();
                sortByFolderBean.setFolderTime(fileTime);
                SinglePictureBean singlePictureBean = new SinglePictureBean();
                singlePictureBean.setPicturePath(path);
                singlePictureBean.setChecked(false);
                folderList.add(singlePictureBean);
                sortByFolderBean.setPicList(folderList);
                allFolder.add(sortByFolderBean);
            } else {
                SinglePictureBean singlePictureBean = new SinglePictureBean();
                singlePictureBean.setPicturePath(path);
                singlePictureBean.setChecked(false);
                folderList.add(singlePictureBean);
            }
        }
        return allFolder;
    }


    /**
     * 获取本地博站相册中的所有图片
     */
    public List<File> getLocalBoZhanGallery() {
        File boZhanGallery = new File(CacheTool.getCameraPictureStringPath());
        File[] files = boZhanGallery.listFiles();
        File hideFile = new File(CacheTool.getCameraPictureStringPath() + ".nomedia");
        ArrayList<File> fileArrayList = new ArrayList<File>();
        // listFiles yields null when the directory is missing or cannot be read, which leaves the
        // list empty.
        if (files != null && files.length > 0) {
            for (File file : files) {
                fileArrayList.add(file);
            }
            if (fileArrayList.contains(hideFile)) {
                fileArrayList.remove(hideFile);
            }

            // File.compareTo orders by pathname, and the reverse gives descending name order, not
            // modification time.
            Collections.sort(fileArrayList);//图片排序
            Collections.reverse(fileArrayList);
        }
        return fileArrayList;
    }

    private void initView() {
         cancel = (Button) findViewById(R.id.construction_site_take_picture_cancel);
         certain = (Button) findViewById(R.id.construction_site_take_picture_certain);
        construction_site_take_picture_list = (ListView) findViewById(R.id.construction_site_take_picture_list);
        frame = (FrameLayout) findViewById(R.id.delete_picture);
        LinearLayout linear = (LinearLayout) findViewById(R.id.list_nodata_view);
        // Shown in place of the list whenever the adapter has no rows.
        construction_site_take_picture_list.setEmptyView(linear);
        cancel.setTextColor(getResources().getColorStateList(R.color.email_setting_state));
        cancel.setOnClickListener(this);
        certain.setOnClickListener(this);
        frame.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Rebuilds the groups whenever the viewer returns, whatever its resultCode, so the
            // list matches the files on disk.
            if (requestCode ==REQUEST_LOOK_BIG_PICTURE) {
                    allFolder.clear();
                    allFolder.addAll(initData());
                    adapter.notifyDataSetChanged();

           }
    }
}
