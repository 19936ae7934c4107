/*
 * Lets the user pick up to nine photos from the device's image store and a local camera folder,
 * optionally shoot new ones, then hands the chosen paths onward. On creation, all device image
 * paths are grouped into folders, with the local camera folder always first, and the first
 * folder's pictures are shown in a grid whose adapter tracks the selection. Grid taps open a
 * detail screen or the camera, and the folder and clarity popups switch folders or the upload
 * mode. Results from the preview, detail, upload and camera screens are merged back in
 * onActivityResult, which keeps the checked flags, the selection count label and the button states
 * in step. A finished selection is either returned to the caller or passed to the upload screen.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.garratia.adapter.ConstructionpicturePositionGridAdapter;
import com.garratia.sun.R;
import com.garratia.sun.bean.PhotoList;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.sun.custom.NoScrollGridView;
import com.garratia.sun.custom.inter.LocationListener;
import com.garratia.util.CacheTool;
import com.garratia.util.FileUtils;
import com.garratia.util.ProgressDialogUtil;
import com.garratia.util.StringUtil;
import com.garratia.util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jsondata.choice.ItemBean;
import jsondata.choice.SinglePictureBean;
import jsondata.choice.SortByFolderBean;
import jsondata.choice.floderBean;

import reconstruction.utils.ListUtils;
import reconstruction.utils.bitmap.BitmapUtil;

/**
 * 选择照片
 */
public class PictureTakeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "takepic";
    /**
     * Selection quota before pictures the caller already has are taken off; every count label and
     * the camera limit use 9 minus the "hasNum" extra, so hasNum 3 leaves room for 6.
     */
    public final static int PICTURE_SELECT_NUM_MAX = 9;
    public static final int REQUEST_PIC_FLODLID = 2;

    public static final String EXTRA_IMAGES_PATH = "action.images.path";
    public static final String EXTRA_FOLDER_ID = "folderId";
    public static final String EXTRA_PROJECT_NAME = "projectName";
    /**
     * Request codes are matched only inside onActivityResult, and only a RESULT_OK result is
     * handled there.
     */
    public static final int ACTIVITY_IMAGE_CAPTURE = 100001;// 打开相机
    public static final int REQUEST_PIC_PREVIEW = 3;
    public static final int REQUEST_PIC_MODIFY = 4;
    public static final int REQUEST_UPLOAD_REMOVE = 5;
    private NoScrollGridView gvImage;

    private ConstructionpicturePositionGridAdapter mGridAdapter;
    /**
     * Pictures of the folder now on screen. The same list object is handed to the grid adapter, so
     * it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<SinglePictureBean> singleFolderList;
    /**
     * Every folder built by initAllImg. Index 0 is always the local camera folder with its
     * placeholder camera tile, and the other folders come from the device image store.
     */
    private ArrayList<SortByFolderBean> pictureFolder;
    private TextView mBozhanGallery;
    private TextView mClaritySelectTV;
    private TextView mPreview;
    private TextView tvCheck;
    public static final String EXTRA_CHANGE_AND_UPLOAD = "ischangeAndUpload";
    private LocationClient mLocationClient = null;// 百度定位客户端
    private LocationListener mLocationListener;
    private FrameLayout mBottomFramelayout;
    public static final String EXTRA_UPLOAD_LIST = "uploadList";
    public static final String EXTRA_SELECTED_CHECK = "action.images.selected.isCheck";
    public static final String EXTRA_SELECTED_SUM = "action.images.selected.sum";
    public static final String EXTRA_UPLOAD_ARTWORK = "isArtwork";
    public static final String EXTRA_DETAIL_CHECK = "ischeckpic";
    public static final int REQUEST_RETURN_ARRAY = 6;
    /**
     * Target files of each camera launch, added before the camera starts and later passed on as
     * "cameraList" with the selection.
     */
    private ArrayList<String> mCameraPathList = new ArrayList<String>();
    
    private String mButtonName;
    private File mCameraSaveFile;
    /**
     * Only read when the "worklogflag" extra is set, and only to fill in the starting count on the
     * title button.
     */
    List<PhotoList> mPhotoList = new ArrayList<PhotoList>();
    public static final int REQUEST_CAMERE = 1;
    /**
     * Target folder for the upload. Uploading needs it to have a non-empty id, and the camera tile
     * is refused when it is present but has an empty id.
     */
    private floderBean floderName;
    private ItemBean projName;
    private String itemid;
    /**
     * Chosen in the clarity popup: false for the "SD" option, true for the original-size option.
     * It goes out with the selection.
     */
    private boolean isUploadArtwork = false;
    /**
     * Set from the "worklogflag" extra; it only changes which count the title button shows at
     * start.
     */
    private boolean wlgflag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_upload);
        initview();
    }

    /**
     * Builds the whole screen in one pass. It wires up the location client, reads the intent
     * extras, sets the title button text, and builds the folders from every device image. It then
     * shows folder 0 and registers the selection listener that keeps the labels in step.
     */
    private void initview() {

        // The listener is created with the client so that, after a photo is taken, it can be given
        // that file while the client runs.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationListener = new LocationListener(getApplicationContext(), mLocationClient);
        mLocationClient.registerLocationListener(mLocationListener);
        initLocation();

        // A non-null "buttonName" extra switches every count label from the picture_select_num
        // string to send_img_num.
        mButtonName = getIntent().getStringExtra("buttonName");
        mBottomFramelayout = (FrameLayout) findViewById(R.id.activity_picture_framelayout);
        mClaritySelectTV = (TextView) findViewById(R.id.activity_picture_upload_claritySelect);
        mBozhanGallery = (TextView) findViewById(R.id.activity_picture_bozhan_gallery);
        mPreview = (TextView) findViewById(R.id.activity_picture_preview);
        Drawable drawable = getResources().getDrawable(R.drawable.up_triangle_blue);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mBozhanGallery.setCompoundDrawables(null, null, drawable, null);//只放右边
        mBozhanGallery.setOnClickListener(this);


        LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton ivTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
        ivTitleBack.setOnClickListener(this);
        TextView view1 = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
        setLeftTitle("选择照片");
        RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout.findViewById(R.id.title_vg_back);
        tvCheck = (TextView) vgTitleLayout.findViewById(R.id.title_btn_send);
        // Any failure while reading these serializable extras is only logged. The fields it would
        // have filled then stay at their defaults, and startUploadImageActivity later refuses to
        // upload without a folder.
        try {
            Intent intent = getIntent();
            wlgflag=intent.getBooleanExtra("worklogflag",false);
            if (wlgflag){
                mPhotoList = (ArrayList) intent.getSerializableExtra("wlgImgList");
            }
            // The folder, project and item id are read only when a "fname" extra is present. The
            // "fname" and "findex" values are read but never used.
            if (intent.getStringExtra("fname") != null) {
				floderName = (floderBean) intent.getSerializableExtra("floderName");
				projName = (ItemBean) intent.getSerializableExtra("projectName");
				String fname = intent.getStringExtra("fname");
				int index = intent.getIntExtra("findex", -1);
				itemid = intent.getStringExtra("itemid");
			}
        } catch (Exception e) {
            Log.i("takepic", "e:" + e);
        }

        // Two format arguments: the current count, and the quota left after "hasNum". In the
        // work-log case the count is the number of pictures passed in. Otherwise it is 0.
        tvCheck.setText(getString((mButtonName == null ? R.string.picture_select_num : R.string.send_img_num),
                wlgflag ? (mPhotoList == null ? 0 : mPhotoList.size()) : Integer.toString(0)
                , Integer.toString(PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0))));
        tvCheck.setTextColor(getResources().getColorStateList(R.color.email_setting_state));
        tvCheck.setVisibility(View.VISIBLE);
        tvCheck.setOnClickListener(this);
        vgTitleBack.setOnClickListener(this);

        gvImage = (NoScrollGridView) findViewById(R.id.constructionpicture_gridView);
        setLayoutAnimation(gvImage);
        // ListFile ignores its argument, so every image path the store returns is copied here.
        ArrayList<String> picturemaplist = new ArrayList<String>();
        for (String picture : ListFile("")) {
            picturemaplist.add(picture);
        }
        // Index 0 of the result always exists, because initAllImg adds the local camera folder
        // before any device image. The get(0) calls below rely on that.
        pictureFolder = initAllImg(picturemaplist);
        singleFolderList = new ArrayList<SinglePictureBean>();
        singleFolderList.addAll(pictureFolder.get(0).getPicList());
        // The adapter is given "hasNum" so that it can apply the same reduced quota when pictures
        // are checked.
        mGridAdapter = new ConstructionpicturePositionGridAdapter(this, singleFolderList,
                getIntent().getIntExtra("hasNum", 0));
        mGridAdapter.setPictureFolder(pictureFolder.get(0).getFolderName());
        gvImage.setOnItemClickListener(this);
        gvImage.setAdapter(mGridAdapter);
        // Image loading pauses while the grid is scrolled and while it is flung, which keeps
        // scrolling smooth.
        gvImage.setOnScrollListener(new PauseOnScrollListener(mGridAdapter.getBitmapUtils(), true,
                true));
        updateClarityState(false);
        updatePreviewState(false);
        // Called by the adapter each time a picture is checked or unchecked. The clarity and
        // preview buttons are enabled only while the selection is non-empty. Both labels show the
        // new size, and the flag on the tapped bean is flipped so that singleFolderList follows
        // the adapter's selection.
        mGridAdapter.setImageSelectChangeListener(new ConstructionpicturePositionGridAdapter.ImageSelectChangeListener() {
            @Override
            public void onImageCheckChange(ArrayList<String> selectList, int position) {
                if (selectList.size() > 0) {
                    updateClarityState(true);
                    updatePreviewState(true);
                } else {
                    updateClarityState(false);
                    updatePreviewState(false);
                }
                tvCheck.setText(getString((mButtonName == null ? R.string.picture_select_num : R.string.send_img_num),
                        Integer.toString(selectList.size())
                        , Integer.toString(PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0))));
                mPreview.setText(String.format("预览(%d)", selectList.size()));
                if (singleFolderList.get(position).isChecked()) {
                    singleFolderList.get(position).setChecked(false);
                } else {
                    singleFolderList.get(position).setChecked(true);
                }
            }
        });
    }

    /**
     * Sets up location options only; the client is first started in the camera branch of
     * onActivityResult, after a photo is saved.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // 设置定位模式：低功耗
        option.setCoorType("bd09ll");
        // 设置返回的定位结果坐标系，配合百度地图使用
        int span = 1000;
        // With a 1000 ms span the started client keeps reporting a fix about once a second,
        // instead of a single fix.
        option.setScanSpan(span);
        // 设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);
        // 设置需要地址信息
        option.setOpenGps(true);
        // 设置使用gps
        option.setLocationNotify(true);
        // 设置当gps有效时按频率输出GPS结果
        option.setIsNeedLocationDescribe(true);
        // 设置需要位置语义化结果，可以在BDLocation
        // .getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);
        // 设置需要POI结果，可以在BDLocation
        // .getPoiList里得到
        option.setIgnoreKillProcess(true);
        // 设置在stop的时候不杀死定位SDK所在的进程
        option.SetIgnoreCacheException(true);
        // 设置是否收集CRASH信息
        option.setEnableSimulateGps(false);
        // 设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);
    }

    /**
     * Each grid cell grows from nothing to full size in 250 ms. With a delay factor of 0.25, each
     * cell starts 62.5 ms after the one before it. It is reapplied whenever the folder changes, so
     * the new contents animate in.
     */
    public void setLayoutAnimation(GridView grid) {
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1);
        scale.setDuration(250);
        LayoutAnimationController lac = new LayoutAnimationController(scale, 0.25f);
        grid.setLayoutAnimation(lac);
    }

    /**
     * Switches the clarity label between a blue, clickable look and a grey, disabled look. The
     * click listener is only attached when enabling. setClickable(false) is what stops taps while
     * the selection is empty.
     */
    private void updateClarityState(boolean isClickable) {
        Drawable drawable;
        int color;
        if (isClickable) {
            drawable = getResources().getDrawable(R.drawable.up_triangle_blue);
            color = getResources().getColor(R.color.color_blue_00a0e9);
            mClaritySelectTV.setOnClickListener(this);
        } else {
            drawable = getResources().getDrawable(R.drawable.up_triangle_gray);
            color = getResources().getColor(R.color.color_gray_999999);
        }

        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mClaritySelectTV.setCompoundDrawables(null, null, drawable, null);//只放右边
        mClaritySelectTV.setTextColor(color);
        mClaritySelectTV.setClickable(isClickable);
    }

    /**
     * Same enable and disable rule as updateClarityState, for the preview label. Here only the
     * text colour changes.
     */
    private void updatePreviewState(boolean isClickable) {
        int color;
        if (isClickable) {
            color = getResources().getColor(R.color.color_blue_00a0e9);
            mPreview.setOnClickListener(this);
        } else {
            color = getResources().getColor(R.color.color_gray_999999);
        }
        mPreview.setTextColor(color);
        mPreview.setClickable(isClickable);
    }

    /**
     * 列出所有Picture路径
     *
     * @return 所有文件路径
     */

    public String[] ListFile(String url) {
        // The url argument is not used. The result has one entry per image that
        // BitmapUtil.getPhoneAllImages reports, taken from each map's "data" key, and an entry may
        // be null or empty. initAllImg skips those.
        List<HashMap<String, String>> fileList = BitmapUtil.getPhoneAllImages(this);
        String[] Path = new String[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            Path[i] = fileList.get(i).get("data");
        }
        return Path;
    }

    /**
     * Groups image paths into folders keyed by display name, in first-seen order after the local
     * camera folder. Empty paths and paths that are not existing regular files are dropped. The
     * folder list is found by a linear scan, so each path costs time in proportion to the number
     * of folders.
     */
    public ArrayList<SortByFolderBean> initAllImg(ArrayList<String> picturemaplist) {
        ArrayList<SinglePictureBean> folderList = new ArrayList<SinglePictureBean>();
        ArrayList<SortByFolderBean> allFolder = new ArrayList<SortByFolderBean>();
        // Always placed first. Several code paths use index 0 to mean this folder.
        SortByFolderBean bozhanPicBean = getLocalBozhanGallery();
        allFolder.add(bozhanPicBean);

        for (String localPath : picturemaplist) {

            if (TextUtils.isEmpty(localPath)) {
                continue;
            }
            File localFile = new File(localPath);
            if (!(localFile.isFile() && localFile.exists())) {
                continue;
            }

            String parentPath = localFile.getParent();
            String folderName;
            // Every path containing /DCIM/Camera goes into one folder named "照相机", whatever the
            // subfolder under it.
            if (localPath.contains("/DCIM/Camera")) {
                folderName = "照相机";
                Log.i("tag", localPath);
            } else {
                // Otherwise the name is the last segment of the parent path, so
                // "/sdcard/Pictures/Shots/a.jpg" goes to "Shots". Two directories with the same
                // last segment therefore share one folder.
                folderName = parentPath.substring(parentPath
                        .lastIndexOf(File.separator) + 1);
            }
            // The new folder gets a fresh list holding this first picture. Later pictures with the
            // same name are appended to that list through the else branch.
            if (!isFolderExist(folderName, allFolder)) {
                SortByFolderBean sortByFolderBean = new SortByFolderBean();
                folderList = new ArrayList<SinglePictureBean>();
                sortByFolderBean.setFolderName(folderName);
                SinglePictureBean bean = new SinglePictureBean();
                bean.setPicturePath(localPath);
                folderList.add(bean);
                sortByFolderBean.setPicList(folderList);
                allFolder.add(sortByFolderBean);
            } else {
                // The loop does not stop at the first match, so with equal names the last matching
                // folder's list is the one used.
                for (SortByFolderBean folderBean : allFolder) {
                    if (folderBean.getFolderName().equals(folderName)) {
                        folderList = folderBean.getPicList();
                    }
                }
                SinglePictureBean bean = new SinglePictureBean();
                bean.setPicturePath(localPath);
                folderList.add(bean);
            }
        }
        return allFolder;
    }

    /**
     * Returns true only if some folder's name equals folderName exactly. An empty folder list or
     * an empty name gives false.
     */
    private boolean isFolderExist(String folderName,
                                  ArrayList<SortByFolderBean> allFolder) {
        boolean exist = false;
        if (ListUtils.isEmpty(allFolder)) {
            return exist;
        }
        if (TextUtils.isEmpty(folderName)) {
            return exist;
        }
        if (folderName.contains("/DCIM/Camera")) {
            folderName = "照相机";
        }
        for (SortByFolderBean bean : allFolder) {
            if (bean.getFolderName().equals(folderName)) {
                exist = true;
                return exist;
            }
        }
        return exist;
    }

    /**
     * Lists the files of the local camera directory, newest-looking first, behind a placeholder
     * bean with an empty path. The grid shows that placeholder as the camera tile. This is why
     * onItemClick treats position 0 of this folder as "take a photo" and shifts the other
     * positions down by one.
     */
    public SortByFolderBean getLocalBozhanGallery() {
        File myfile = new File(CacheTool.getCameraPictureStringPath());
        // listFiles gives null when the directory is missing or unreadable. The folder then holds
        // only the placeholder.
        File[] f = myfile.listFiles();

        ArrayList<File> arrayList = new ArrayList<File>();
        if (f != null) {
            if (f.length > 0) {
                for (File file2 : f) {
                    arrayList.add(file2);
                }

                //删除 nomedia 无图标路径
                File hideFile = new File(CacheTool.getCameraPictureStringPath() + ".nomedia");
                // The ".nomedia" marker file is dropped so that it never shows up as a picture.
                if (arrayList.size() > 0) {
                    if (arrayList.contains(hideFile)) {
                        arrayList.remove(hideFile);
                    }
                    // File comparison is by path name. Sorting and then reversing gives descending
                    // path order, so time-stamped file names come out newest first.
                    Collections.sort(arrayList);
                    Collections.reverse(arrayList);
                }

            }
        }
        ArrayList<SinglePictureBean> bozhanPicList = new ArrayList<SinglePictureBean>();
        SinglePictureBean firstbean = new SinglePictureBean();
        firstbean.setPicturePath("");
        bozhanPicList.add(firstbean);
        if (arrayList.size() > 0) {
            for (File file2 : arrayList) {
                SinglePictureBean bean = new SinglePictureBean();
                bean.setPicturePath(file2.getPath());
                bozhanPicList.add(bean);
            }
        }
        SortByFolderBean sortByFolderBean = new SortByFolderBean();
        sortByFolderBean.setFolderName("博站相册");
        sortByFolderBean.setPicList(bozhanPicList);
        return sortByFolderBean;

    }


    /**
     * Routes the clicks of the title bar, the folder label, the clarity label and the preview
     * label. The last two only receive clicks while the selection is non-empty.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_picture_bozhan_gallery://博站相册
                show_photo_folder_popwindow();
                break;
            case R.id.activity_picture_upload_claritySelect:
                show_photo_popwindow();
                break;
            case R.id.activity_picture_preview://预览
                // The guard checks the folder size, not the selection, so an empty selection in a
                // non-empty folder does nothing. The toast appears only when the shown folder is
                // empty.
                if (singleFolderList.size() > 0) {
                    ArrayList<SinglePictureBean> checkedPicture = new ArrayList<SinglePictureBean>();
                    for (String path : mGridAdapter.getPhotoSelect()) {
                        SinglePictureBean bean = new SinglePictureBean();
                        bean.setPicturePath(path);
                        bean.setChecked(true);
                        checkedPicture.add(bean);
                    }
                    // The preview screen gets only the selected pictures, all marked checked. Its
                    // result comes back as REQUEST_PIC_PREVIEW.
                    if (mGridAdapter.getSelectListSize() > 0) {
                        Intent intent = new Intent(PictureTakeActivity.this, PictureDetailActivity.class);
                        intent.putExtra("totalNum", mGridAdapter.getSelectListSize());
                        intent.putExtra("action.images.path", checkedPicture);
                        intent.putStringArrayListExtra(PictureTakeActivity.EXTRA_UPLOAD_LIST, mGridAdapter.getPhotoSelect());
                        intent.putExtra(PictureTakeActivity.EXTRA_SELECTED_SUM, mGridAdapter.getSelectListSize());
                        intent.putExtra("foldername", "预览");
                        startActivityForResult(intent, PictureTakeActivity.REQUEST_PIC_PREVIEW);
                    }
                } else {
                    Toast.makeText(this, "请勾选照片", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.title_vg_back:// Title返回
            case R.id.title_ib_back:
                finish();
                break;
            case R.id.title_btn_send://跳转到上传界面
                startUploadImageActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the selection. A non-empty "returnFiles" extra makes the screen return the
     * selection to its caller. Otherwise it opens the upload screen, which needs a folder with an
     * id and at least one selected picture. Checks run in that order, so a missing folder is
     * reported first.
     */
    private void startUploadImageActivity() {
        if (StringUtil.isEmpty(getIntent().getStringExtra("returnFiles"))) {
            if (floderName == null || TextUtils.isEmpty(floderName.getId())) {
                Toast.makeText(PictureTakeActivity.this, R.string.picture_select_warn_no_folder, Toast.LENGTH_SHORT).show();
            } else if (mGridAdapter.getSelectListSize() == 0) {
                Toast.makeText(PictureTakeActivity.this, R.string.picture_select_warn_no_image_selected, Toast.LENGTH_SHORT).show();
            } else {
                Intent uploadPicIntent = new Intent(PictureTakeActivity.this, UploadPictureActivity.class);
                uploadPicIntent.putStringArrayListExtra("EXTRA_PICTURE_LIST", mGridAdapter.getPhotoSelect());
                uploadPicIntent.putExtra("EXTRA_UPLOAD_ARTWORK", isUploadArtwork);
                uploadPicIntent.putExtra("EXTRA_PROJECT_BEAN", projName);
                uploadPicIntent.putExtra("EXTRA_FLODER_BEAN", floderName);
                uploadPicIntent.putStringArrayListExtra("cameraList", mCameraPathList);
                uploadPicIntent.putExtra("EXTRA_ORG_ITEM_ID", itemid);
                startActivityForResult(uploadPicIntent, REQUEST_UPLOAD_REMOVE);
            }
        } else {
            // Return mode: the caller gets the selected paths, the camera paths and the clarity
            // choice, and this screen closes.
            Intent intent = new Intent();
            intent.putStringArrayListExtra(PictureTakeActivity.EXTRA_UPLOAD_LIST, mGridAdapter.getPhotoSelect());
            intent.putStringArrayListExtra("cameraList", mCameraPathList);
            intent.putExtra(PictureTakeActivity.EXTRA_UPLOAD_ARTWORK, isUploadArtwork);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Position 0 of the "博站相册" folder is the placeholder camera tile, not a picture.
        if (arg2 == 0 && mGridAdapter.getPictureFolder().equals("博站相册")) {
            // Only a folder that is present with an empty id blocks the camera. With no folder at
            // all the camera still opens.
            if (floderName != null && TextUtils.isEmpty(floderName.getId())) {
                Toast.makeText(this, R.string.picture_select_warn_no_folder, Toast.LENGTH_SHORT).show();
            } else {
                //跳转到相机
                try {
                    // The target file is chosen before launch. The camera writes there through
                    // EXTRA_OUTPUT, and the REQUEST_CAMERE branch reads the same field when the
                    // result returns.
                    mCameraSaveFile = CacheTool.getCameraPictureSavePath();
                    mCameraPathList.add(mCameraSaveFile.toString());

                    Uri uri = Uri.fromFile(mCameraSaveFile);
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra("orientation", 0);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(camera, REQUEST_CAMERE);
                } catch (Exception e) {
                    ToastManager.showShort(this, "对不起，没有拍照权限！");
                }
            }
        } else {
            Intent intent = new Intent(PictureTakeActivity.this, PictureDetailActivity.class);
            // The detail screen gets the whole current folder, a start position and the quota left
            // after "hasNum".
            int num = PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0);

            intent.putExtra("totalNum", num);
            intent.putExtra("foldername", mGridAdapter.getPictureFolder());
            intent.putStringArrayListExtra(PictureTakeActivity.EXTRA_UPLOAD_LIST, mGridAdapter.getPhotoSelect());
            intent.putExtra(EXTRA_FOLDER_ID, floderName != null ? floderName.getId() : null);
            intent.putExtra(EXTRA_PROJECT_NAME, projName != null ? projName.getName() : null);
            // The camera tile takes index 0 in this folder's grid, so grid position 3 is picture 2
            // in the list the detail screen pages through.
            if (mGridAdapter.getPictureFolder().equals("博站相册")) {
                intent.putExtra("position", arg2 - 1);
            } else {
                intent.putExtra("position", arg2);
            }
            intent.putExtra(PictureTakeActivity.EXTRA_IMAGES_PATH, singleFolderList);
            intent.putExtra(PictureTakeActivity.EXTRA_SELECTED_SUM, mGridAdapter.getSelectListSize());
            startActivityForResult(intent, PictureTakeActivity.REQUEST_PIC_MODIFY);
        }

    }

    /**
     * Merges each child screen's result back into the selection, the checked flags and the labels.
     * Results other than RESULT_OK are ignored, so cancelling a child changes nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PIC_PREVIEW:
                    CustomProgressDialog mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(this,
                            getString(R.string.being_load), true, false);
                    mProgressDialog.show();
                    // The preview returns every bean it was given, with each one's final checked
                    // flag. Only the checked ones become the new selection.
                    ArrayList<SinglePictureBean> previewResultList = (ArrayList<SinglePictureBean>) data.getSerializableExtra(PictureTakeActivity.EXTRA_IMAGES_PATH);
                    ArrayList<SinglePictureBean> previewChooseList = new ArrayList<SinglePictureBean>();
                    for (SinglePictureBean singlePictureBean : previewResultList) {
                        if (singlePictureBean.isChecked()) {
                            previewChooseList.add(singlePictureBean);
                        }
                    }
                    // Flags are matched by path across all folders, not only the one on screen. A
                    // picture unchecked in the preview then shows as unchecked in any folder.
                    for (SortByFolderBean sortByFolderBean : pictureFolder) {
                        for (SinglePictureBean singlePictureBean : sortByFolderBean.getPicList()) {
                            for (int i = 0; i < previewResultList.size(); i++) {
                                if (previewResultList.get(i).getPicturePath().equals(singlePictureBean.getPicturePath())) {
                                    singlePictureBean.setChecked(previewResultList.get(i).isChecked());
                                }
                            }
                        }
                    }
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // checkImg receives the checked beans, and the title count and preview label
                    // are then read back from the adapter.
                    mGridAdapter.checkImg(previewChooseList);
                    mGridAdapter.notifyDataSetChanged();
                    tvCheck.setText(getString((mButtonName == null ? R.string.picture_select_num : R.string.send_img_num), Integer.toString(mGridAdapter.getSelectListSize())
                            , Integer.toString(PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0))));
                    mPreview.setText(String.format("预览(%d)", mGridAdapter.getSelectListSize()));
                    int previewSelectSize = mGridAdapter.getSelectListSize();
                    if (previewSelectSize > 0) {
                        updateClarityState(true);
                        updatePreviewState(true);
                    } else {
                        updateClarityState(false);
                        updatePreviewState(false);
                    }
                    break;
                case REQUEST_PIC_MODIFY:
                    // The detail screen returns the folder it was given. Matching is by path and
                    // covers only the folder on screen.
                    ArrayList<SinglePictureBean> resultList = (ArrayList<SinglePictureBean>) data.getSerializableExtra(PictureTakeActivity.EXTRA_IMAGES_PATH);
                    ArrayList<SinglePictureBean> chooseList = new ArrayList<SinglePictureBean>();
                    for (SinglePictureBean singlePictureBean : resultList) {
                        for (int i = 0; i < singleFolderList.size(); i++) {
                            if (singlePictureBean.getPicturePath().equals(singleFolderList.get(i).getPicturePath())) {
                                singleFolderList.get(i).setChecked(singlePictureBean.isChecked());
                                if (singlePictureBean.isChecked()) {
                                    chooseList.add(singlePictureBean);
                                }
                            }
                        }
                    }
                    mGridAdapter.checkImg(chooseList);
                    // Paths selected in the detail screen but outside this folder are added to the
                    // adapter's selection as well.
                    ArrayList<String> otherList = data.getStringArrayListExtra(PictureTakeActivity.EXTRA_UPLOAD_LIST);
                    if (otherList != null && otherList.size() > 0) {
                        mGridAdapter.addOtherList(otherList);
                    }
                    mGridAdapter.notifyDataSetChanged();
                    if (mGridAdapter.getSelectListSize() > 0) {
                        updateClarityState(true);
                        updatePreviewState(true);
                    } else {
                        updateClarityState(false);
                        updatePreviewState(false);
                    }
                    tvCheck.setText(getString((mButtonName == null ? R.string.picture_select_num : R.string.send_img_num), Integer.toString(mGridAdapter.getSelectListSize())
                            , Integer.toString(PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0))));
                    mPreview.setText(String.format("预览(%d)", mGridAdapter.getSelectListSize()));

                    // The detail screen can ask to upload straight away; that runs the same checks
                    // as the title button.
                    if (data.getBooleanExtra(EXTRA_CHANGE_AND_UPLOAD, false)) {
                        startUploadImageActivity();
                    }
                    break;
                case REQUEST_UPLOAD_REMOVE:
                    // The upload screen returns the pictures still left to upload.
                    ArrayList<String> removeList = data.getStringArrayListExtra("EXTRA_PICTURE_LIST");
                    // An empty or missing list means nothing is left, so this screen closes with
                    // RESULT_OK.
                    if (ListUtils.isEmpty(removeList)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Otherwise the remaining paths become the selection and the grid goes
                        // back to the local camera folder.
                        mGridAdapter.setImgSelect(removeList);
                        // currentFolderIndex is reset as well, so the folder popup marks folder 0 as current.
                        currentFolderIndex=0;
                        singleFolderList.clear();
                        singleFolderList.addAll(pictureFolder.get(currentFolderIndex).getPicList());
                        mGridAdapter.setPictureFolder(pictureFolder.get(currentFolderIndex).getFolderName());
                        mBozhanGallery.setText(pictureFolder.get(currentFolderIndex).getFolderName());


                        setLayoutAnimation(gvImage);
                        mGridAdapter.notifyDataSetChanged();
                        tvCheck.setText(getString((mButtonName == null ? R.string.picture_select_num : R.string.send_img_num), mGridAdapter.getSelectListSize()
                                , Integer.toString(PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0))));

                        mPreview.setText(String.format("预览(%d)", mGridAdapter.getSelectListSize()));
                    }

                    break;
              
                case REQUEST_CAMERE:
                    // The field is set just before the camera starts. If it is still null, nothing
                    // is added.
                    if (mCameraSaveFile != null) {
                        String file = mCameraSaveFile.getAbsolutePath();
                        SinglePictureBean bean = new SinglePictureBean();
                        bean.setPicturePath(file);
                        // Quota example: with hasNum 2 the limit is 7. When 7 pictures are already
                        // selected, the new photo is listed but not selected.
                        if (mGridAdapter.getSelectListSize() >= PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0)) {
                            bean.setChecked(false);
                            // Index 1 puts the new photo right after the camera tile. At or above
                            // the quota the photo is still listed but left unchecked and kept out of
                            // the selection.
                            mGridAdapter.getPictureaddresslist().add(1, bean);

                            Toast.makeText(PictureTakeActivity.this, "上传的图片达到了上限！", Toast.LENGTH_SHORT).show();
                        } else {
                            bean.setChecked(true);
                            mGridAdapter.getPictureaddresslist().add(1, bean);
                            mGridAdapter.addPhoto(file);
                        }

                        // The photo is also appended to the local camera folder's list, so it is
                        // still there after switching folders and back.
                        pictureFolder.get(0).getPicList().add(bean);
                        mGridAdapter.notifyDataSetChanged();
                        int selectSize = mGridAdapter.getSelectListSize();
                        if (selectSize > 0) {
                            updateClarityState(true);
                            updatePreviewState(true);
                        } else {
                            updateClarityState(false);
                            updatePreviewState(false);
                        }
                        tvCheck.setText(getString((mButtonName == null ? R.string.picture_select_num : R.string.send_img_num), Integer.toString(selectSize)
                                , Integer.toString(PICTURE_SELECT_NUM_MAX - getIntent().getIntExtra("hasNum", 0))));

                        mPreview.setText(String.format("预览(%d)", mGridAdapter.getSelectListSize()));

                        // The listener is given the new file and location updates start, every
                        // second, as set in initLocation.
                        mLocationListener.setFile(file);
                        mLocationClient.start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the folder list in a popup just above the bottom bar, with the current folder marked.
     * Picking a row is handled by MyOnItemListener.
     */
    public void show_photo_folder_popwindow() {
        View view = getLayoutInflater().inflate(R.layout.cabinets_only_no_scroll_list, null);
        view.setBackgroundResource(R.drawable.stroke_black_soild_white_background);
        ListView list = (ListView) view.findViewById(R.id.no_scroll_list);

        PictureTakeShowFolderAdapter pictureAdapter = new PictureTakeShowFolderAdapter(pictureFolder, this);
        pictureAdapter.setCurrentFolderIndex(currentFolderIndex);
        list.setAdapter(pictureAdapter);
        // The popup height is capped at two thirds of the screen. On a 1920-pixel screen that is
        // 1280, and a taller list scrolls inside the cap.
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        PopupWindow window;
        int height = getListViewTotalHeight(list);
        if (height > screenHeight * 2 / 3) {
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2 / 3);
        } else {
            window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        window.setAnimationStyle(R.style.main_menu_animstyle);
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -0.8F, Animation.RELATIVE_TO_SELF, 0.0F);
        localTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        localTranslateAnimation.setDuration(300L);

        window.getContentView().setAnimation(localTranslateAnimation);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        try {
            int[] location = new int[2];
            mBottomFramelayout.getLocationOnScreen(location);
            // The popup's top edge is placed its own height above the bar, so that its bottom
            // meets the bar's top.
            if (height > screenHeight * 2 / 3) {
                window.showAtLocation(mBottomFramelayout, 0, location[0], location[1] - screenHeight * 2 / 3);
            } else {
                window.showAtLocation(mBottomFramelayout, 0, location[0], location[1] - height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.setOnItemClickListener(new MyOnItemListener(window));
    }

    /**
     * Adds up the natural height of every row by building and measuring each one. A null adapter
     * gives 0.
     */
    public int getListViewTotalHeight(ListView list) {
        ListAdapter myAdapter = list.getAdapter();
        int totalHeight = 0;
        if (myAdapter != null) {
            for (int i = 0; i < myAdapter.getCount(); i++) {
                View mView = myAdapter.getView(i, null, list);
                // UNSPECIFIED lets each row report the height it wants, with no limit from the
                // parent.
                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += mView.getMeasuredHeight();
            }
        }
        return totalHeight;
    }

    /**
     * Index of the folder on screen, read when the folder popup opens. MyOnItemListener updates
     * it, and the upload result resets it to 0.
     */
    private int currentFolderIndex = 0;

    /**
     * Switches the grid to the chosen folder. The shared list is refilled in place, so the adapter
     * sees the change after notifyDataSetChanged.
     */
    public class MyOnItemListener implements AdapterView.OnItemClickListener {
        private PopupWindow window;

        public MyOnItemListener(PopupWindow window) {
            this.window = window;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The switch only happens while the popup is still showing, so a tap that arrives
            // after dismissal does nothing.
            if (window.isShowing()) {
                window.dismiss();
                currentFolderIndex = position;
                singleFolderList.clear();
                singleFolderList.addAll(pictureFolder.get(position).getPicList());
                mGridAdapter.setPictureFolder(pictureFolder.get(position).getFolderName());
                mBozhanGallery.setText(pictureFolder.get(position).getFolderName());

                setLayoutAnimation(gvImage);
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Offers "SD" or original-size upload in a popup anchored above the bottom bar. It only sets
     * isUploadArtwork and the label text.
     */
    public void show_photo_popwindow() {
        View view = getLayoutInflater().inflate(R.layout.picture_layout, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.main_menu_animstyle);
        TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -0.8F, Animation.RELATIVE_TO_SELF, 0.0F);
        localTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        localTranslateAnimation.setDuration(300L);

        window.getContentView().setAnimation(localTranslateAnimation);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // The view is measured before showing, because the popup's vertical position needs its
        // height.
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        mBottomFramelayout.getLocationOnScreen(location);

        window.showAtLocation(mBottomFramelayout, Gravity.NO_GRAVITY, location[0], location[1] - height);
        // Total size of the selected files, shown on the original-size button as a hint.
        long imageSize = FileUtils.getFileSize(mGridAdapter.getPhotoSelect());

        Button SDButton = (Button) view.findViewById(R.id.per_picture);//SD卡
        SDButton.setText(R.string.SD);
        SDButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // Choosing "SD" turns off original-size upload and puts the SD text back on the
                // clarity label.
                isUploadArtwork = false;
                mClaritySelectTV.setText(R.string.SD);
            }
        });
        Button artworkButton = (Button) view.findViewById(R.id.per_photo);//手机原图
        artworkButton.setText(getFileInfo(R.string.artwork, imageSize));
        artworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                isUploadArtwork = true;
                // Passing 0 makes getFileInfo add no size suffix, so the label shows only the
                // original-size text.
                mClaritySelectTV.setText(getFileInfo(R.string.artwork, 0));
            }
        });
        Button cancle = (Button) view.findViewById(R.id.per_cancel_button);//取消
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * Fills the string resource's one argument. A size of 0 gives an empty string; any other size
     * gives the formatted size in full-width brackets, for example "（1.2MB）" for about 1.2 MB.
     */
    private String getFileInfo(int resId, long imageSize) {
        return getString(resId, imageSize == 0 ? "" : ("（" + FileUtils.FormetFileSize(imageSize) + "）"));
    }

}
