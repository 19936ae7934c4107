/*
 * Shows the folders of one project passed in the "floder" intent extra, with the screen title
 * taken from the "title" extra. Tapping a row opens PictureFolderItemsActivity with that folder's
 * id and name and the project name. Both the back button and its surrounding area finish the
 * screen.
 */
package com.garratia.sun.module.index.takePicure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.adapter.FloderAdapter;
import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import jsondata.choice.ItemBean;
import jsondata.choice.floderBean;

/**
 * 如果没有使用需要删除
 */
@Deprecated
public class ChoiceFloderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A copy of the project's folder list made once in init; FloderAdapter displays it.
     */
    private List<floderBean> itemlist = new ArrayList<>();
    private ItemBean projectBean;
    /**
     * Keys for the extras sent to PictureFolderItemsActivity when a folder is chosen.
     */
    public static final String EXTRA_PIC_PROJECT_NAME = "projectName";
    public static final String EXTRA_PIC_FLODER_NAME = "floderName";
    public static final String EXTRA_PIC_FLODER_ID = "floderId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floder_layout);
        init();
    }

    public void init() {
        // The "floder" extra is required; if it is absent, projectBean is null and the getFlist
        // call below throws.
        projectBean = (ItemBean) getIntent().getSerializableExtra("floder");
        String title = getIntent().getStringExtra("title");
        itemlist.addAll(projectBean.getFlist());

        // -----------------------标题部分------------------------
        LinearLayout titlestationlayout = (LinearLayout) findViewById(R.id.title_station_layout);

        ImageButton imagebackbtn = (ImageButton) titlestationlayout.findViewById(R.id.title_ib_back);
        imagebackbtn.setOnClickListener(this);
        imagebackbtn.setVisibility(View.VISIBLE);

        TextView headtitletext = (TextView) titlestationlayout.findViewById(R.id.title_tv_label);
        headtitletext.setText(title);

        RelativeLayout backrlayout = (RelativeLayout) titlestationlayout.findViewById(R.id.title_vg_back);
        backrlayout.setOnClickListener(this);
        // -----------------------标题部分结束------------------------

        // -----------------------文件夹列表------------------------

        ListView listview = (ListView) findViewById(R.id.floder_listview);

        FloderAdapter adapter = new FloderAdapter(this, itemlist);

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(ChoiceFloderActivity.this, PictureFolderItemsActivity.class);
                // The entry is read from projectBean.getFlist() by position; this matches the row
                // shown because itemlist was filled from that same list in the same order.
                intent.putExtra(EXTRA_PIC_FLODER_ID, projectBean.getFlist().get(position).getId());
                intent.putExtra(EXTRA_PIC_FLODER_NAME, projectBean.getFlist().get(position).getName());
                intent.putExtra(EXTRA_PIC_PROJECT_NAME, projectBean.getName());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back area and the back button both fall through to finish.
            case R.id.title_vg_back: // 返回按钮
            case R.id.title_ib_back:
                finish();
                break;
        }
    }

}
