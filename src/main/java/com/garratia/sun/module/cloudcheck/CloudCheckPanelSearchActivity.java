/*
 * Searches expert groups by keyword with paged loading and keeps a search history. A keyword typed
 * in the box or taken from a tapped history entry is sent with a page number to
 * getExpertGroupListController. Each page that comes back is appended to list and shown. Tapping a
 * result stores that group's name and id in SPAgreement and opens CloudCheckNewPanelPageActivity.
 * ishistory and history record where the last search came from, so loading more pages reuses that
 * keyword. pageIndex is stepped forward before each extra page and stepped back when that request
 * fails.
 */
package com.garratia.sun.module.cloudcheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.common.SearchBaseActivity;
import com.garratia.sun.module.cloudcheck.Bean.CloudCheckPanelBean;
import com.garratia.sun.module.cloudcheck.Bean.LiveScoreOrHistoryScoreBean;
import com.garratia.sun.module.cloudcheck.CustomListView.LiveScoreExpandableListView;
import com.garratia.sun.module.cloudcheck.CustomListView.SearchHistoryListView;
import com.garratia.sun.module.cloudcheck.adapter.CloudCheckPanelAdapter;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;
import com.garratia.sun.module.cloudcheck.view.CloudCheckPaelSearchListView;
import com.garratia.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

import reconstruction.utils.JSONUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.view._interface.OnRefreshAndLoadListener;

public class CloudCheckPanelSearchActivity extends SearchBaseActivity implements OnRefreshAndLoadListener {
    private LinearLayout tipSearchLinearlayout;
    private TextView tipSearchText;
    protected ImageView noDataHint;
    private CloudCheckPaelSearchListView searchResultList;
    private FrameLayout searchHistory;
    private SearchHistoryListView searchHistoryList;
    private TextView clearHistory;
    /**
     * One-based page number. Each new search resets it to 1; onLoadMore increments it before
     * requesting, and a failed or unparsable response decrements it again (never below 1) so the
     * next load asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * All results of the current search across pages; cleared at the start of each new search and
     * indexed by result clicks.
     */
    private List<CloudCheckPanelBean> list = new ArrayList<CloudCheckPanelBean>();
    private CloudCheckHttp http;
    public static final String REQUEST_SCORE_DETAIL = "detail";
    /**
     * Key under which search history is saved, read and cleared.
     */
    public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE = "panelscore";//缓存搜索记录
    private LiveScoreExpandableListView searchResultFromHistoryList;
    private ScrollView historyScoreExpandableContainer;
    private CloudCheckPanelAdapter cloudCheckPanelAdapter;
    private String history;//点击某条历史搜索记录
    private Boolean ishistory = false;//是否从搜索历史记录中点击某条记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_check_search_layout);
        // Must be built before any search: replies arrive through callBack and end up in
        // requestSuccess or requestFailure with the request code.
        http = new CloudCheckHttp(this, callBack, mHttpUtils);
        initSearchView();
        isShowDivideLine(true);
        showRightImageHideRightText(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history each time the screen is shown, so keywords saved by searchClick appear
        // on return.
        showSearchHistory();
    }

    public void initSearchView() {
        //搜索图片点击去搜索专家组列表

        head_search.setHint("搜索专家组");
        tipSearchLinearlayout = (LinearLayout) findViewById(R.id.tip_search_linearlayout);
        tipSearchText = (TextView) findViewById(R.id.tip_search_text);
        noDataHint = (ImageView) findViewById(R.id.cloud_check_nodatahint);
        divide_line = findViewById(R.id.divide_line);
        tipSearchLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchClick();
            }
        });
        //-------------------------从云检查专家组列表搜索得到-----------------------------------------------------
        searchResultList = (CloudCheckPaelSearchListView) findViewById(R.id.listview);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchResultListClick(parent, view, position, id);
            }
        });
        searchResultList.setEmptyView(noDataHint);
        searchResultList.setOnRefreshAndLoadListener(this);
        // Only paging is enabled, which is why onRefresh has no body.
        searchResultList.setCanRefresh(false);
        searchResultList.setCanLoadMore(true);
        //------------------------//从隐藏搜索记录直接输入框直接点击搜索得到的检查分数列表----------------------------------------------------------------------------------------
        historyScoreExpandableContainer = (ScrollView) findViewById(R.id.history_score_expandable_container);
        searchResultFromHistoryList = (LiveScoreExpandableListView) findViewById(R.id.history_score_expandable);
        searchResultFromHistoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                searchResultFromHistoryListClick(parent, v, groupPosition, childPosition, id);
                return false;
            }
        });
        // Both result lists share noDataHint as their empty view.
        searchResultFromHistoryList.setEmptyView(noDataHint);
        //-------------------------保存搜索记录--------------------------------------------------------------------------------
        //隐藏直接输入框之前的搜索记录
        searchHistory = (FrameLayout) findViewById(R.id.search_history);
        searchHistoryList = (SearchHistoryListView) findViewById(R.id.search_history_list);
        searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchHistoryListClick(parent, view, position, id);
            }
        });


        clearHistory = (TextView) findViewById(R.id.clear_cloud_check_history);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistoryTextClick();
            }
        });
    }

    //历史记录中的检查记录
    public boolean searchResultFromHistoryListClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Stays false when there is no adapter or the child has no check id, and becomes true once
        // a detail screen is started; the listener above returns false either way.
        boolean isHandled = false;
        ExpandableListAdapter adapter = searchResultFromHistoryList.getExpandableListAdapter();
        if (adapter != null) {
            LiveScoreOrHistoryScoreBean childBean = (LiveScoreOrHistoryScoreBean) adapter.getChild(groupPosition, childPosition);
            if (TextUtils.isEmpty(childBean.getChekId())) {
                ToastManager.showShort(this, "指标未绑定");
            } else {
                // The status string is parsed as an integer, so a non-numeric value throws
                // NumberFormatException. Values above 1 open the other-experts score screen;
                // others open the score situation screen.
                if (Integer.valueOf(childBean.getStatus()) > 1) {
                    //点击查看其他专家未提交的分数情况
                    Intent historyIntent = new Intent(this, CloudCheckExpertLeaderLookOtherExpertScore.class);
                    historyIntent.putExtra("recordedId", childBean.getChekId());
                    startActivity(historyIntent);
                } else {
                    //点击查看检查或者评分详情
                    Intent sacoreIntent = new Intent(this, CloudCheckLookScoreSituation.class);
                    sacoreIntent.putExtra("recordedId", childBean.getChekId());
                    startActivity(sacoreIntent);
                }
                isHandled = true;
            }
        }

        return isHandled;
    }

    //从搜索结果列表点击某个专家组进入（页面）详情
    public void searchResultListClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CloudCheckNewPanelPageActivity.class);
        intent.putExtra("type", "1");
        // The data index is position - 1, so the first result sits at list position 1.
        SPAgreement.getInstance(this).setPanelGroupname(list.get(position - 1).getG().getName());
        SPAgreement.getInstance(this).setPanelGroupId(list.get(position - 1).getG().getId());
        startActivity(intent);
    }

    public void searchHistoryListClick(AdapterView<?> parent, View view, int position, long id) {

        //点击某个搜索历史进行搜索
        ishistory = true;
        list.clear();
        pageIndex = 1;
        // An empty or null entry clears the shown results and sends no request.
        history = (String) parent.getAdapter().getItem(position);
        if (history == null || TextUtils.isEmpty(history)) {
            searchResultList.setData(list);
            tipSearchText.setText("");
            return;
        }
        tipSearchText.setText(history);
        // Unlike searchClick, a search started from history does not save the keyword again.
        http.getExpertGroupListController("" + pageIndex, history);
        showCustomProgressDialog();

    }

    public void clearHistoryTextClick() {
        // Clears the stored entries under the panel key, then redraws so the history block hides.
        clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE);
        showSearchHistory();
    }

    public void showSearchHistory() {
        ArrayList<String> historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE);
        // A null history changes nothing. A non-empty one shows the history block and hides both
        // result views; an empty one hides history and shows the history-score list.
        if (historyList != null) {
            if (historyList.size() > 0) {
                searchHistoryList.setData(historyList);
                searchHistory.setVisibility(View.VISIBLE);
                searchHistoryList.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);
                searchResultFromHistoryList.setVisibility(View.GONE);
                historyScoreExpandableContainer.setVisibility(View.GONE);
            } else {
                searchHistoryList.setData(historyList);
                searchHistory.setVisibility(View.GONE);
                searchHistoryList.setVisibility(View.GONE);
                historyScoreExpandableContainer.setVisibility(View.VISIBLE);
                searchResultFromHistoryList.setVisibility(View.VISIBLE);
            }
        }
    }

    //显示专家组列表
    public void showSearchResultListView() {
        searchHistory.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
        historyScoreExpandableContainer.setVisibility(View.GONE);
        searchResultFromHistoryList.setVisibility(View.GONE);
    }

    @Override
    public void setEditTextHint(EditText editText) {
        editText.setHint("搜索项目");
    }


    @Override
    public void beforeEditTextChange(CharSequence s, int start, int count,
                                     int after) {

    }

    @Override
    public void onEditTextChange(CharSequence s, int start, int before, int count) {
        // Mirrors every keystroke into the tip line, which can start a search when tapped.
        tipSearchText.setText(s);
    }

    @Override
    public void afterEditTextChange(Editable s) {
        // Emptying the box brings back the history view.
        if (TextUtils.isEmpty(s)) {
            showSearchHistory();
        }
    }


    @Override
    public void searchClick() {
        ishistory = false;
        list.clear();
        pageIndex = 1;
        // Empty input sends no request; it toasts, clears the shown results and blanks the tip
        // line.
        if (TextUtils.isEmpty(head_search.getText().toString())) {
            ToastManager.showShort(this, "请输入要搜索的项目");
            searchResultList.setData(list);
            tipSearchText.setText("");
        } else {
            tipSearchText.setText(head_search.getText().toString());
            http.getExpertGroupListController("" + pageIndex, head_search.getText()
                    .toString());
            // The keyword is saved to history when the request is sent, before any reply arrives.
            saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE);
            showCustomProgressDialog();
        }
    }

    @Override
    public void requestSuccess(int requestCode, ResponseInfo<String> arg0) {
        customProgressDialog.dismiss();
        switch (requestCode) {
            case CloudCheckHttp.CLOUD_CHECK_PANEL_EXPERT_GROUP_LIST_CONTROLLER:
                // On a parse failure the load-more spinner is closed, the page number rolls back
                // and break skips appending, so earlier pages stay shown.
                if (!"".equals(arg0.result) && arg0.result != null) {
                    List<CloudCheckPanelBean> panelArrayList = new ArrayList<CloudCheckPanelBean>();
                    try {
                        JSONTokener jsonParser = new JSONTokener(arg0.result);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        String data = obj.getString("list");
                        panelArrayList = JSON.parseArray(data, CloudCheckPanelBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        searchResultList.onLoadMoreComplete();
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                        ToastManager.showShort(this, "数据异常");
                        break;
                    }
                    searchResultList.onLoadMoreComplete();
                    // A page of fewer than 5 items is taken as the last one; for example, page 2
                    // returning 3 items marks the list fully loaded, though those 3 items are
                    // still appended.
                    if (panelArrayList.size() < 5) {
                        ToastManager.showShort(this, "没有更多数据");
                        searchResultList.setIsLoadAll(true);
                    }
                    // Pages accumulate: the whole list, not just the new page, is handed to the
                    // view.
                    list.addAll(panelArrayList);
                    searchResultList.setData(list);
                    if (list.size() > 0) {
                        showSearchResultListView();
                    } else {
                        // An empty result leaves whatever view was showing and only toasts.
                        ToastManager.showShort(this, "搜索结果为空");
                    }
                } else {
                    ToastManager.showShort(this, "数据为空");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestFailure(int requestCode, HttpException arg0, String arg1) {
        customProgressDialog.dismiss();
        // Only this request code rolls back the page number, matching the increment in onLoadMore.
        if (requestCode == CloudCheckHttp.CLOUD_CHECK_PANEL_EXPERT_GROUP_LIST_CONTROLLER) {
            searchResultList.onLoadMoreComplete();
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
        }
        String result = JSONUtils.handleOtherResult(arg0);
        ToastManager.showShort(this, result);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The keyword is the tapped history entry if the last search came from history, otherwise
        // the box text at the moment of loading.
        pageIndex = pageIndex + 1;
        if (ishistory) {//激活某条历史搜索记录的正常搜索分页
            http.getExpertGroupListController("" + pageIndex, history);

        } else {
            http.getExpertGroupListController("" + pageIndex, head_search.getText().toString());

        }
        showCustomProgressDialog();
    }

}
