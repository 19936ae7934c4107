/*
 * Shows a swipeable, full-screen pager of pictures passed in through the launching Intent, opens
 * at the picture whose id matches the "id" extra, and keeps a "current/total" counter in the
 * title. When the user starts dragging on the last picture, it asks CabinetsHttp for the next
 * page. The Handler receives the reply, appends it to beforeArray, rebuilds pagerListArray and
 * refreshes the adapter. The loading and completeLoad flags keep one request in flight and stop
 * paging once an empty page arrives. On back, the page number and every loaded picture are
 * returned as the activity result.
 */
package com.garratia.sun.module.cabinets;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;
import com.garratia.sun.module.cabinets.bean.SearchPicListBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;

import java.util.ArrayList;
import java.util.UUID;

import reconstruction.utils.ListUtils;

/**
 * 翻页的Activity
 */
public class ViewPicturePagerActivity extends BaseActivity {

    /**
     * The adapter reads this flat list on every call; it is replaced rather than edited after each
     * load, so notifyDataSetChanged must follow any reassignment.
     */
    private ArrayList<SearchPicListBean> pagerListArray;//所有图片
    /**
     * Index into pagerListArray of the shown page, kept in step by onPageSelected and used for the
     * counter, the detail button and the last-page check.
     */
    private int position;//当前第几张
    private int mTotalNum;
    private ViewPager viewPager;
    private TextView mTitleName;
    private Button title_btn_send;
    private FragmentStatePagerAdapter adapter;
    private CabinetsHttp http;
    private String orgId, typeId, orgItemId;
    private String titleName;
    /**
     * Last requested page number, taken from the "page" extra (default 1); it is incremented
     * before each request and stepped back when the reply is null.
     */
    private int loadPage;
    /**
     * Every picture received so far, in arrival order; sendParams returns this list.
     */
    private ArrayList<SearchPicListBean> beforeArray = new ArrayList<SearchPicListBean>();
    /**
     * The same pictures grouped by runs of equal picDate, as built by resetData.
     */
    private ArrayList<SearchPicListBean> afterArray = new ArrayList<SearchPicListBean>();
    /**
     * Set once a page comes back empty; from then on dragging never triggers another request.
     */
    private boolean completeLoad = false;
    /**
     * True from sending a request until any message reaches the handler, so repeated drags on the
     * last page send only one request at a time.
     */
    private boolean loading = false;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared first, for every message, so a failed or empty reply still lets the next
            // drag send again unless completeLoad is set.
            loading = false;
            ArrayList<SearchPicListBean> queryArray;
            switch (msg.what) {
                case CabinetsHttp.GET_QUERY_PICTURE_LIST:
                    SearchPicListBean queryBean = ((SearchPicListBean) msg.obj);
                    // A null result, or a failed request, steps loadPage back and leaves
                    // completeLoad false, so the next drag on the last picture asks for the same
                    // page again.
                    if (queryBean != null) {
                        queryArray = queryBean.getSearchPicArray();
                        if (queryArray != null && queryArray.size() > 0) {
                            // Received pictures are appended without a duplicate check; regrouping
                            // and flattening keep the order, so pagerListArray ends up matching
                            // beforeArray in content and order.
                            beforeArray.addAll(queryArray);
                            afterArray = resetData(beforeArray);
                            pagerListArray = getInnerArray(afterArray);
                            mTotalNum = pagerListArray.size();
                            adapter.notifyDataSetChanged();
                            updateTitle();
                        } else {
                            // An empty page marks the end of the list: completeLoad now blocks
                            // further requests.
                            Toast.makeText(ViewPicturePagerActivity.this, "没有更多数据！", Toast.LENGTH_LONG).show();
                            completeLoad = true;
                        }
                    } else {
                        loadPage--;
                    }
                    break;
                case CabinetsHttp.GET_WORKLOG_PICTURE_LIST:
                    // The work-log reply is handled the same way as the query reply above,
                    // including the step back of loadPage on a null result.
                    SearchPicListBean worklogBean = ((SearchPicListBean) msg.obj);
                    if (worklogBean != null) {
                        ArrayList<SearchPicListBean> dailyArray = worklogBean.getSearchPicArray();
                        if (dailyArray != null && dailyArray.size() > 0) {
                            beforeArray.addAll(dailyArray);
                            afterArray = resetData(beforeArray);
                            pagerListArray = getInnerArray(afterArray);
                            mTotalNum = pagerListArray.size();
                            adapter.notifyDataSetChanged();
                            updateTitle();
                        } else {
                            Toast.makeText(ViewPicturePagerActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
                            completeLoad = true;
                        }
                    } else {
                        loadPage--;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 按日期将相邻的图片分组
     */
    public ArrayList<SearchPicListBean> resetData(ArrayList<SearchPicListBean> array) {
        String date = "";     //当前分组的日期
        ArrayList<SearchPicListBean> searchArray = null;
        ArrayList<SearchPicListBean> allArray = new ArrayList<SearchPicListBean>();
        // Only adjacent pictures share a group: dates A, A, B, A give three groups of sizes 2, 1
        // and 1. Each new group bean carries the date and a fresh list, and later pictures with
        // the same date are added to it through searchArray.
        for (int i = 0; i < array.size(); i++) {
            if (!date.equals(array.get(i).getPicDate())) {                         //日期变化时新建一组
                date = array.get(i).getPicDate();
                SearchPicListBean myBean = new SearchPicListBean();
                searchArray = new ArrayList<SearchPicListBean>();
                searchArray.add(array.get(i));
                myBean.setPicDate(array.get(i).getPicDate());
                myBean.setSearchPicArray(searchArray);
                allArray.add(myBean);
            } else {
                searchArray.add(array.get(i));
            }
        }
        return allArray;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cabinets_view_picture_pager);
        // The order matters: initFragment needs viewPager from initview and pagerListArray from
        // initdata, and updateTitle needs mTitleName and the start position set by initFragment.
        http = new CabinetsHttp(this, handler);
        initview();
        initdata();
        initFragment();
        updateTitle();
    }

    /**
     * 判断标题是否显示
     */
    public boolean isTitleShow() {
        return findViewById(R.id.title_station_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * 是显示还是隐藏title和toolbar
     */
    public void showOrHideOtherComponent() {
        // Toggles between VISIBLE and INVISIBLE, so the hidden title bar still keeps its layout
        // space.
        if (findViewById(R.id.title_station_layout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.title_station_layout).setVisibility(View.INVISIBLE);

        } else {

            findViewById(R.id.title_station_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_vg_back:
            case R.id.title_ib_back:
                // Acts only when the clicked view's own visibility is VISIBLE; result code 1
                // carries sendParams so the caller receives what this pager loaded.
                if (v.getVisibility() == View.VISIBLE) {
                    setResult(1, sendParams());
                    finish();
                }
                break;
            case R.id.title_btn_send:
                // Opens the detail screen for the picture at the current position, passing the
                // title name along.
                CabinetsPictureDetailActivity.startPictureDetail(
                        this, pagerListArray.get(position), titleName);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = true;
        // Only the first back key event is handled here and returns true; key repeats and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(1, sendParams());
            finish();
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    public Intent sendParams() {
        Intent intent = new Intent();
        // "page" holds the last requested page, and "bean" wraps beforeArray, including any pages
        // loaded here, in a new SearchPicListBean.
        intent.putExtra("page", loadPage);
        SearchPicListBean singlePicture = new SearchPicListBean();
        singlePicture.setSearchPicArray(this.beforeArray);
        intent.putExtra("bean", singlePicture);
        return intent;
    }

    /**
     * 初始化页面
     */
    public void initview() {
        findViewById(R.id.title_station_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.title_vg_back).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.head_title_llayout).setVisibility(View.VISIBLE);
        findViewById(R.id.server_iv_more).setVisibility(View.INVISIBLE);
        mTitleName = (TextView) findViewById(R.id.title_tv_label);
        mTitleName.setTextColor(0xFFFFFFFF);
        viewPager = (ViewPager) findViewById(R.id.cabinets_view_pager);
    }

    public void initdata() {
        Intent intent = getIntent();
        // The "bean" extra is required: its picture list becomes beforeArray and replaces the
        // empty list the field started with.
        SearchPicListBean bean = (SearchPicListBean) intent.getSerializableExtra("bean");
        intent.getIntExtra("isProgress", -1);
        intent.getStringExtra("name");
        this.titleName = intent.getStringExtra("titleName");
        orgId = intent.getStringExtra("orgId");
        typeId = intent.getStringExtra("typeId");
        orgItemId = intent.getStringExtra("orgItemId");
        // Defaults to 1 when the caller sends no page.
        loadPage = intent.getIntExtra("page", 1);
        beforeArray = bean.getSearchPicArray();
        afterArray = resetData(beforeArray);
        pagerListArray = getInnerArray(afterArray);
        mTotalNum = ListUtils.getCount(beforeArray);
    }

    private void updateTitle() {
        // For example, on the third of 12 pictures, position 2 gives "3/12".
        mTitleName.setText((position + 1) + "/" + mTotalNum);
    }

    public ArrayList<SearchPicListBean> getInnerArray(ArrayList<SearchPicListBean> array) {
        ArrayList<SearchPicListBean> pagerList = new ArrayList<SearchPicListBean>();
        for (int i = 0; i < array.size(); i++) {
            // Groups keep their original order, so flattening the output of resetData restores the
            // input sequence.
            pagerList.addAll(array.get(i).getSearchPicArray());
        }
        return pagerList;
    }

    public void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // getCount and getItem read the pagerListArray field each time, so a reassigned list shows
        // up after notifyDataSetChanged; each page gets its own ViewPictureFragment.
        adapter = new FragmentStatePagerAdapter(fm) {
            @Override
            public int getCount() {
                return pagerListArray.size();
            }

            @Override
            public Fragment getItem(int pos) {
                return ViewPictureFragment.newInstance(pagerListArray.get(pos));
            }

        };

        viewPager.setAdapter(adapter);
        // Looks for the picture whose getId() equals the "id" extra; if none matches, the pager
        // and position stay at 0. position is set by hand because the page listener is only
        // attached afterwards.
        UUID id = (UUID) getIntent().getSerializableExtra("id");
        for (int i = 0; i < pagerListArray.size(); i++) {
            if (pagerListArray.get(i).getId().equals(id)) {
                viewPager.setCurrentItem(i);
                this.position = i;
                break;
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                position = page;
                updateTitle();
            }

            @Override
            public void onPageScrolled(int page, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (completeLoad) {
                    return;
                }
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING: a drag that starts on the last
                // picture, with no request pending, fetches the next page. For example, with 20
                // pictures at position 19 and loadPage 2, page 3 is requested.
                if (state == 1 && !loading && position == pagerListArray.size() - 1) {
                    loading = true;
                    loadPage++;
                    // When neither typeId nor orgItemId was given, pictures come from the work-log
                    // list; otherwise they come from the filtered query. Both replies arrive at
                    // the handler above.
                    if (orgItemId == null && typeId == null) {
                        http.getWorkLogPictureList(orgId, loadPage + "");
                    } else {
                        http.getQueryPictrueList(orgId, typeId, orgItemId, loadPage + "");
                    }
                }
            }
        });
    }
}
