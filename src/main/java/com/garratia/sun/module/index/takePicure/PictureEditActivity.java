/*
 * Shows a single image from the file path passed in the intent and offers a delete action behind a
 * confirmation dialog. Confirming returns that same path to the caller with RESULT_OK. Backing out
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.garratia.sun.module.index.takePicure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

public class PictureEditActivity extends BaseActivity implements View.OnClickListener {
    private String filePathStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_upload_edit);
        filePathStr = getIntent().getStringExtra("action.images.path");
        initview();
        // decodeFile returns null if the path cannot be decoded, and the ImageView then shows
        // nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(filePathStr);
        ImageView ivBigImg = (ImageView) findViewById(R.id.picture_big_img_iv);
        ivBigImg.setImageBitmap(bitmap);



    }


    /**
     * 初始化标题控件
     */
    private void initview() {
        //初始化标题栏
        LinearLayout vgTitleLayout = (LinearLayout) findViewById(R.id.title_station_layout);
        ImageButton ivTitleBack = (ImageButton) vgTitleLayout.findViewById(R.id.title_ib_back);
        ivTitleBack.setOnClickListener(this);
        TextView tvTitle = (TextView) vgTitleLayout.findViewById(R.id.title_tv_label);
        tvTitle.setText(getTitle());
        RelativeLayout vgTitleBack = (RelativeLayout) vgTitleLayout.findViewById(R.id.title_vg_back);
        vgTitleBack.setOnClickListener(this);
        TextView tvSend = (TextView) vgTitleLayout.findViewById(R.id.title_btn_send);
        tvSend.setOnClickListener(this);
        tvSend.setVisibility(View.VISIBLE);
        // The title bar's send slot is reused as the delete button; its click is handled in
        // onClick.
        tvSend.setText(getString(R.string.delete));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                finish();
                break;
            case R.id.title_btn_send:
                new AlertDialog.Builder(PictureEditActivity.this).setTitle("提示").setMessage("确定删除这张图片吗？")
                        .setCancelable(true).setPositiveButton(getString(R.string.check), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent data = new Intent();
                        // This activity deletes nothing itself; it only reports the chosen path
                        // with RESULT_OK and closes.
                        data.putExtra("action.images.path", filePathStr);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the dialog and leaves the activity open on the
                        // same image.
                        dialog.dismiss();
                    }
                }).show();

                break;
            default:
                break;
        }
    }
}
