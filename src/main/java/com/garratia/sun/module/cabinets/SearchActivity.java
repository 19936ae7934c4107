/*
 * Runs a search screen for one of five categories chosen by the "type" extra: projects, processing
 * files, archived files, pictures and daily pictures. A typed query, or a tapped history entry,
 * goes to CabinetsHttp, and the results come back as messages on mHandler. Those messages fill one
 * SearchAdapter, whose row drawing and click handling branch on the same category value. Each
 * category keeps its search history under its own key through the base class's saveHistory and
 * getSaveHistory. Tapping a file row opens a local copy or, after confirmation, downloads it. The
 * row shows download progress only while it still displays the item being downloaded.
 */
package com.garratia.sun.module.cabinets;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garratia.sun.R;
import com.garratia.sun.common.SearchBaseActivity;
import com.garratia.sun.module.cabinets.bean.MutilCompanyBean;
import com.garratia.sun.module.cabinets.bean.ProcessFoldBean;
import com.garratia.sun.module.cabinets.bean.SearchPicListBean;
import com.garratia.sun.module.cabinets.http.CabinetsHttp;
import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;
import com.garratia.sun.module.cloudcheck.CustomListView.SearchHistoryListView;
import com.garratia.util.CacheTool;
import com.garratia.util.ToastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import reconstruction.controller.shared.WebViewActivity;
import reconstruction.utils.JSONUtils;

/**
 * 搜索
 */
public class SearchActivity extends SearchBaseActivity {

    /**
     * Created in onCreate with mHandler, so every search request issued here reports its result
     * back through that handler.
     */
    private CabinetsHttp http;

    /**
     * Holds the "type" extra. Every switch in the class keys off it. A value other than "1" to "5"
     * leaves the hint unset and sends no request, and history is neither read nor written.
     */
    private String number;
    /**
     * Company id read from the "entid" extra and passed as the first argument of every search
     * request.
     */
    private String entId;

    protected ImageView noDataHint;

    /**
     * Values of the "type" extra. Each one selects a hint, a request method, a history key, a row
     * layout and a click action.
     */
    public static final String SEARCH_PROJECT = "1";
    public static final String SEARCH_PROCESS_FOLD = "2";
    public static final String SEARCH_ARCHIVE_FOLD = "3";
    public static final String SEARCH_PICTRUE = "4";
    public static final String SEARCH_DAILY_PICTURE = "5";

    // 保存搜索历史的key值
    public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE1 = "searchproject";
    /**
     * Each key pairs with the type constant of the same digit. For example, type "3" stores and
     * reads its history under "searcharchivefold".
     */
    public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE2 = "searchprocessfold";
    public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE3 = "searcharchivefold";
    public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE4 = "searchpoctrue";
    public static final String CLOUD_CHECK_SEARCH_PANEL__SCORE5 = "searchdailypicture";

    private TextView tipSearchText;// 输入关键词时，显示提示用户的textView
    /**
     * Tapping this layout runs searchClick, the same path as the search action.
     */
    private LinearLayout tipSearchLinearlayout;

    /**
     * The history frame and the result list swap visibility: showSearchHistory brings history
     * forward, and showSearchResultListView brings results forward.
     */
    private FrameLayout searchHistory;
    private SearchHistoryListView searchHistoryList;
    private TextView clearHistory;

    private ListView searchResultList;


    /**
     * 传过来的参数需要有：entid,type
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinets_project_search);
        // The id is read through getExtras(), so the launching intent must carry extras;
        // startSearchActivity always puts "entid" and "type".
        entId = getIntent().getExtras().getString("entid");
        number = getIntent().getStringExtra("type");
        // mHandler is a field initializer, so it is already assigned when this constructor runs;
        // field initializers complete before onCreate is called.
        http = new CabinetsHttp(this, mHandler);
        initSearchView();
        // Switching on a null String throws NullPointerException, so a launch without "type" fails
        // here.
        switch (number) {
            case SEARCH_PROJECT:
                head_search.setHint("搜索项目");
                break;
            case SEARCH_PROCESS_FOLD:
                head_search.setHint("搜索处理中文件");
                break;
            case SEARCH_ARCHIVE_FOLD:
                head_search.setHint("搜索已存档文件");
                break;
            case SEARCH_PICTRUE:
                head_search.setHint("搜索照片");
                break;
            case SEARCH_DAILY_PICTURE:
                head_search.setHint("搜索日志照片");
                break;
        }
        isShowDivideLine(true);
        showRightImageHideRightText(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history each time the screen comes back to the front, for example after
        // returning from an opened result.
        showSearchHistory();
    }

    // 初始化搜索布局View
    public void initSearchView() {
        // Looks up the views and wires their listeners. divide_line is a field inherited from the
        // base class.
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
        searchResultList = (ListView) findViewById(R.id.listview);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Delegates to searchResultListClick, which has no body; row taps are acted on by
                // the MyOnClickListener that getView attaches to each row's inner layout.
                searchResultListClick(parent, view, position, id);
            }
        });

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

    public void searchResultListClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Re-runs a search for the tapped history term, using the same request per type as
     * searchClick. It neither saves the term again nor hides the keyboard.
     */
    public void searchHistoryListClick(AdapterView<?> parent, View view, int position,
                                       long id) {
        String history = (String) parent.getAdapter().getItem(position);
        // TextUtils.isEmpty also returns true for null, so a null or empty entry does nothing.
        if (history != null && !TextUtils.isEmpty(history)) {
            // Shows the tapped term in the tip text, just as typing would.
            tipSearchText.setText(history);
            switch (number) {
                case SEARCH_PROJECT:
                    http.getSearchProject(entId, history);
                    break;
                case SEARCH_PROCESS_FOLD:
                    http.getSearchProcessingFoldList(entId, history);
                    break;
                case SEARCH_ARCHIVE_FOLD:
                    http.getSearchArchiveFoldList(entId, history);
                    break;
                case SEARCH_PICTRUE:
                    // Read fresh from the intent on each search. It is null when the launcher
                    // passed a null typeId, since startSearchActivity then leaves the extra out.
                    String typeId = getIntent().getStringExtra("typeId");//获取typeid的id值
                    http.getSearchPictrueList(entId, history, typeId);
                    break;
                case SEARCH_DAILY_PICTURE:
                    http.getSearchDailyPictureList(entId, history);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears only the current category's history through the base-class overload that takes a key.
     */
    public void clearHistoryTextClick() {
        switch (number) {
            case SEARCH_PROJECT:
                clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE1);
                break;
            case SEARCH_PROCESS_FOLD:
                clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE2);
                break;
            case SEARCH_ARCHIVE_FOLD:
                clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE3);
                break;
            case SEARCH_PICTRUE:
                clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE4);
                break;
            case SEARCH_DAILY_PICTURE:
                clearHistoryTextClick(CLOUD_CHECK_SEARCH_PANEL__SCORE5);
                break;
        }
        // Refreshing afterwards finds an empty list and hides the history panels.
        showSearchHistory();

    }

    // 显示历史搜索记录
    public void showSearchHistory() {
        // Stays null for an unknown type, in which case nothing below changes.
        ArrayList<String> historyList = null;
        switch (number) {
            case SEARCH_PROJECT:
                historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE1);
                break;
            case SEARCH_PROCESS_FOLD:
                historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE2);
                break;
            case SEARCH_ARCHIVE_FOLD:
                historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE3);
                break;
            case SEARCH_PICTRUE:
                historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE4);
                break;
            case SEARCH_DAILY_PICTURE:
                historyList = getSaveHistory(CLOUD_CHECK_SEARCH_PANEL__SCORE5);
                break;
        }
        if (historyList != null) {
            // A non-empty history is shown and the result list is hidden.
            if (historyList.size() > 0) {
                searchHistoryList.setData(historyList);
                searchHistory.setVisibility(View.VISIBLE);
                searchHistoryList.setVisibility(View.VISIBLE);
                searchResultList.setVisibility(View.GONE);
            } else {
                // The empty list is still handed to the view so it drops old rows. The history
                // panels hide, but the result list's visibility is left as it was.
                searchHistoryList.setData(historyList);
                searchHistory.setVisibility(View.GONE);
                searchHistoryList.setVisibility(View.GONE);
            }
        }

    }

    // 点击搜索，显示搜索结果列表，隐藏历史搜索记录列表
    public void showSearchResultListView() {
        searchHistory.setVisibility(View.GONE);
        searchResultList.setVisibility(View.VISIBLE);
    }

    // 设置软键盘输入框的Hint
    @Override
    public void setEditTextHint(EditText editText) {
        // Always sets the project hint. onCreate separately sets a per-type hint on head_search.
        editText.setHint("搜索项目");
    }

    // 输入框输入之前
    @Override
    public void beforeEditTextChange(CharSequence s, int start, int count, int after) {

    }

    // 输入框输入过程
    @Override
    public void onEditTextChange(CharSequence s, int start, int before, int count) {
        // Mirrors every keystroke into the tip row so the user can tap it to search.
        tipSearchText.setText(s);
    }

    // 输入框输入之后
    @Override
    public void afterEditTextChange(Editable s) {
        // Clearing the input returns to the history view.
        if (TextUtils.isEmpty(s)) {
            showSearchHistory();
        }
    }

    // 点击搜索
    @Override
    public void searchClick() {
        // The text is not trimmed, so input of only spaces counts as non-empty and is sent as a
        // search.
        if (TextUtils.isEmpty(head_search.getText().toString())) {
            ToastManager.showShort(this, "请输入要搜索内容");
        } else {
            // 发送HTTP请求
            switch (number) {
                case SEARCH_PROJECT:
                    http.getSearchProject(entId, head_search.getText().toString());
                    saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE1);
                    break;
                case SEARCH_PROCESS_FOLD:
                    http.getSearchProcessingFoldList(entId, head_search.getText().toString());
                    saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE2);
                    break;
                case SEARCH_ARCHIVE_FOLD:
                    http.getSearchArchiveFoldList(entId, head_search.getText().toString());
                    saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE3);
                    break;
                case SEARCH_PICTRUE:
                    String typeId = getIntent().getStringExtra("typeId");//获取typeid的id值
                    http.getSearchPictrueList(entId, head_search.getText().toString(), typeId);
                    saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE4);
                    break;
                case SEARCH_DAILY_PICTURE:
                    http.getSearchDailyPictureList(entId, head_search.getText().toString());
                    saveHistory(head_search.getText().toString(), CLOUD_CHECK_SEARCH_PANEL__SCORE5);
                    break;
            }
            // 隐藏输入法
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the window token of the view that currently has focus.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating the
     * activity, the UI thread. View updates in handleMessage therefore run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<MutilCompanyBean> companyArray;
            ArrayList<ProcessFoldBean> processArray;
            ArrayList<ProcessFoldBean> archiveArray;
            ArrayList<SearchPicListBean> dailyPictureArray;
            ArrayList<SearchPicListBean> pictureArray;
            ProcessFoldBean arrayBean;
            // msg.what is a CabinetsHttp request code, and the type of msg.obj depends on it. Each
            // non-empty result installs a new adapter and shows the list; an empty result shows a
            // toast.
            switch (msg.what) {
                case CabinetsHttp.GET_SEARCH_PROJECT:// 项目
                    companyArray = (ArrayList<MutilCompanyBean>) msg.obj;
                    if (companyArray != null && companyArray.size() != 0) {
                        setProjectAdapter(companyArray);
                        showSearchResultListView();
                    } else {
                        ToastManager.showShort(SearchActivity.this, "搜索结果为空");
                    }
                    break;
                case CabinetsHttp.GET_SEARCH_PROCESS_FOLD:// 处理中文件
                    // Processing-file results arrive wrapped in a ProcessFoldBean whose getArray
                    // holds the rows. A null wrapper does nothing at all, not even the
                    // empty-result toast.
                    arrayBean = (ProcessFoldBean) msg.obj;
                    if (arrayBean != null) {
                        processArray = arrayBean.getArray();
                        if (processArray != null && processArray.size() > 0) {
                            setProcessAdapter(processArray);
                            showSearchResultListView();
                        } else {
                            ToastManager.showShort(SearchActivity.this, "搜索结果为空");
                        }
                    }
                    break;
                case CabinetsHttp.GET_SEARCH_ARCHIVE_DIR_LIST:// 已存档文件
                    // Archived-file results arrive as the list itself, with no wrapper.
                    archiveArray = (ArrayList<ProcessFoldBean>) msg.obj;
                    if (archiveArray != null && archiveArray.size() != 0) {
                        setArchiveAdapter(archiveArray);
                        showSearchResultListView();
                    } else {
                        ToastManager.showShort(SearchActivity.this, "搜索结果为空");
                    }
                    break;
                case CabinetsHttp.GET_SEARCH_PICTURE_LIST:// 照片
                    pictureArray = (ArrayList<SearchPicListBean>) msg.obj;
                    if (pictureArray != null && pictureArray.size() != 0) {
                        SetPictureAdapter(pictureArray);
                        showSearchResultListView();
                    } else {
                        ToastManager.showShort(SearchActivity.this, "搜索结果为空");
                    }
                    break;
                case CabinetsHttp.GET_SEARCH_DAILY_PICTURE_LIST:// 日志照片
                    dailyPictureArray = (ArrayList<SearchPicListBean>) msg.obj;
                    // For daily pictures, null and an empty list both lead to the same
                    // empty-result toast.
                    if (dailyPictureArray == null) {
                        ToastManager.showShort(SearchActivity.this, "搜索结果为空");
                    } else {
                        if (dailyPictureArray.size() > 0) {
                            SetPictureAdapter(dailyPictureArray);
                            showSearchResultListView();
                        } else {
                            ToastManager.showShort(SearchActivity.this, "搜索结果为空");
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Empty: search results are consumed in mHandler instead.
     */
    @Override
    public void requestSuccess(int requestCode, ResponseInfo<String> arg0) {

    }

    @Override
    public void requestFailure(int requestCode, HttpException arg0, String arg1) {
        // Dismisses the progress dialog inherited from the base class. JSONUtils then turns the
        // exception into the message for the toast.
        customProgressDialog.dismiss();
        String result = JSONUtils.handleOtherResult(arg0);
        ToastManager.showShort(this, result);
    }

    /**
     * 启动搜索界面，isProgress 为 -1、typeId 为 null 时不放入 Intent
     */
    public static void startSearchActivity(Context context, String entId, String type, int isProgress, String typeId) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("entid", entId);
        // Should be one of the SEARCH_ constants, because onCreate and every later switch compare
        // against them.
        intent.putExtra("type", type);
        if (isProgress != -1) {
            intent.putExtra("isProgress", isProgress);
        }
        if (typeId != null) {
            intent.putExtra("typeId", typeId);
        }
        context.startActivity(intent);
    }

    /**
     * Each of the four setters installs a fresh adapter. Its element type must match the current
     * type, because getView and the click listener cast items according to number.
     */
    public void setProjectAdapter(ArrayList<MutilCompanyBean> array) {
        SearchAdapter<MutilCompanyBean> adapter = new SearchAdapter<MutilCompanyBean>(array);
        searchResultList.setAdapter(adapter);
    }

    public void setProcessAdapter(ArrayList<ProcessFoldBean> processArray) {
        SearchAdapter<ProcessFoldBean> adapter = new SearchAdapter<ProcessFoldBean>(processArray);
        searchResultList.setAdapter(adapter);
    }

    public void setArchiveAdapter(ArrayList<ProcessFoldBean> array) {
        SearchAdapter<ProcessFoldBean> adapter = new SearchAdapter<ProcessFoldBean>(array);
        searchResultList.setAdapter(adapter);
    }

    public void SetPictureAdapter(ArrayList<SearchPicListBean> array) {
        SearchAdapter<SearchPicListBean> adapter = new SearchAdapter<SearchPicListBean>(array);
        searchResultList.setAdapter(adapter);
    }

    /**
     * Resolves both paths to canonical form, which collapses "..", and checks that the target lies
     * under the folder. Appending the separator stops "/a/b" from matching "/a/bc/x". A name
     * containing "../" that resolves outside the folder returns false, and any IOException also
     * returns false.
     */
    private boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 项目、处理中文件、已存档文件、照片通用的SearchAdapter
     */
    public class SearchAdapter<T> extends BaseAdapter {

        /**
         * The caller's list itself is kept, so getCount and getView read whatever that list holds.
         */
        private ArrayList<T> array;

        public SearchAdapter(ArrayList<T> array) {
            this.array = array;
        }

        /**
         * Swaps in another list. The ListView redraws only after notifyDataSetChanged is called.
         */
        public void setSearchArray(ArrayList<T> array) {
            this.array = array;
        }

        @Override
        public int getCount() {
            // Needs a non-null list; mHandler only creates adapters for non-empty ones.
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: child views are looked up once per inflated row and cached
            // in the row's tag.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.cabinets_search_adapter, null);
                holder.text = (TextView) convertView.findViewById(R.id.childChildTV);
                holder.image = (ImageView) convertView.findViewById(R.id.imageview);
                holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
                holder.show_progress = (RelativeLayout) convertView.findViewById(R.id.show_progress);
                holder.download_size = (TextView) convertView.findViewById(R.id.download_size);
                holder.download_precent = (TextView) convertView.findViewById(R.id.download_precent);
                holder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Projects hide the icon below, and every other type shows it.
            holder.image.setVisibility(View.VISIBLE);
            switch (number) {
                case SEARCH_PROJECT:
                    holder.show_progress.setVisibility(View.GONE);
                    holder.image.setVisibility(View.GONE);
                    MutilCompanyBean mutilCompanyBean = (MutilCompanyBean) array.get(position);
                    holder.text.setText(mutilCompanyBean.getProjectName());
                    break;
                case SEARCH_PROCESS_FOLD:
                    holder.show_progress.setVisibility(View.GONE);
                    ProcessFoldBean processFoldList = (ProcessFoldBean) array.get(position);
                    String name = processFoldList.getName();
                    // A name without a dot gets the type appended. For example, "budget" and
                    // ".xlsx" give "budget.xlsx", while "budget.v2" is shown unchanged.
                    if (!TextUtils.isEmpty(name)) {
                        if (!name.contains(".")) {
                            name = name + processFoldList.getType();
                        }
                        holder.text.setText(name);
                    }
                    // Picks the icon from the extension. Extensions not listed, such as ".pptx",
                    // fall to the unknown icon.
                    switch (processFoldList.getType()) {
                        case ".xls":
                        case ".xlsx":
                            holder.image.setImageResource(R.drawable.cabinets_folder_xls);
                            break;
                        case ".docx":
                        case ".doc":
                            holder.image.setImageResource(R.drawable.cabinets_folder_doc);
                            break;
                        case ".ppt":
                            holder.image.setImageResource(R.drawable.cabinets_folder_ppt);
                            break;
                        case ".pdf":
                            holder.image.setImageResource(R.drawable.cabinets_folder_pdf);
                            break;
                        case ".mod":
                            holder.image.setImageResource(R.drawable.cabinets_folder_mod);
                            break;
                        case ".png":
                        case ".jpeg":
                        case ".jpg":
                        case ".gif":
                        case ".bmp":
                            holder.image.setImageResource(R.drawable.cabinets_folder_img);
                            break;
                        default:
                            holder.image.setImageResource(R.drawable.cabinets_folder_unkown);
                    }
                    break;
                case SEARCH_ARCHIVE_FOLD:
                    holder.show_progress.setVisibility(View.GONE);
                    ProcessFoldBean processFoldBean = (ProcessFoldBean) array.get(position);
                    // Same naming and icon rules as processing files.
                    String name2 = processFoldBean.getName();
                    if (!TextUtils.isEmpty(name2)) {
                        if (!name2.contains(".")) {
                            name2 = name2 + processFoldBean.getType();
                        }
                        holder.text.setText(name2);
                    }
                    switch (processFoldBean.getType()) {
                        case ".xls":
                        case ".xlsx":
                            holder.image.setImageResource(R.drawable.cabinets_folder_xls);
                            break;
                        case ".docx":
                        case ".doc":
                            holder.image.setImageResource(R.drawable.cabinets_folder_doc);
                            break;
                        case ".ppt":
                            holder.image.setImageResource(R.drawable.cabinets_folder_ppt);
                            break;
                        case ".pdf":
                            holder.image.setImageResource(R.drawable.cabinets_folder_pdf);
                            break;
                        case ".mod":
                            holder.image.setImageResource(R.drawable.cabinets_folder_mod);
                            break;
                        case ".png":
                        case ".jpeg":
                        case ".jpg":
                        case ".gif":
                        case ".bmp":
                            holder.image.setImageResource(R.drawable.cabinets_folder_img);
                            break;
                        default:
                            holder.image.setImageResource(R.drawable.cabinets_folder_unkown);
                    }
                    break;
                case SEARCH_PICTRUE:
                    holder.show_progress.setVisibility(View.GONE);
                    SearchPicListBean SearchPicListBean = (SearchPicListBean) array.get(position);
                    // A description holding the literal text "null" is shown as an empty label.
                    holder.text.setText(SearchPicListBean.getPicDesc().equals("null") ? "" : SearchPicListBean.getPicDesc());

                    String uri = SearchPicListBean.getPicBreUrl();
                    if (uri != null) {
                        try {
                            // Uses a placeholder while loading and another on failure, and caches
                            // in memory and on disk. RGB_565 stores 2 bytes per pixel instead of 4
                            // and drops alpha.
                            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.item_pic_no_exist_flag)
                                    .showImageOnLoading(R.drawable.item_pic_exist_flag).cacheInMemory(true).cacheOnDisk(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565).build();
                            ImageLoader.getInstance().displayImage(uri, holder.image, options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case SEARCH_DAILY_PICTURE:
                    holder.show_progress.setVisibility(View.GONE);
                    SearchPicListBean SearchDailyPicListBean = (SearchPicListBean) array.get(position);
                    holder.text.setText(SearchDailyPicListBean.getPicDesc().equals("null") ? "" : SearchDailyPicListBean.getPicDesc());
                    String dailyUri = SearchDailyPicListBean.getPicBreUrl();
                    if (dailyUri != null) {
                        try {
                            // Daily pictures set only a failure image, with no loading
                            // placeholder.
                            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.cabinets_default_picture).cacheInMemory(true).cacheOnDisk(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565).build();
                            ImageLoader.getInstance().displayImage(dailyUri, holder.image, options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            // Tags the row's progress view with the item it now shows. isRowBound compares this
            // tag later, after the row may have been recycled.
            holder.show_progress.setTag(array.get(position));
            // A new listener is built on every bind. It captures the current position and this
            // row's views, along with its own HttpUtils and DownLoadFoldUtil.
            holder.linear.setOnClickListener(new MyOnClickListener(SearchActivity.this, array, position, holder.image, holder.text, holder.show_progress, holder.download_size, holder.download_precent, holder.download_progress));
            return convertView;
        }

        /**
         * Caches a row's child views so getView avoids repeated findViewById calls.
         */
        public class ViewHolder {
            TextView text;
            ImageView image;
            LinearLayout linear;
            RelativeLayout show_progress;
            TextView download_size;
            TextView download_precent;
            ProgressBar download_progress;
        }

        /**
         * 点击Item的监听事件
         */
        public class MyOnClickListener implements View.OnClickListener {
            /**
             * The adapter's list and the row position at bind time; clicks read the item from
             * these.
             */
            private ArrayList<T> clickList;
            private int position;
            private ImageView image;
            private TextView text;
            private RelativeLayout show_progress;
            // 文件大小
            private TextView download_size;
            // 进度百分比
            private TextView download_precent;
            // 进度条
            private ProgressBar download_progress;
            // 下载
            private HttpUtils httpUtils;
            private DownLoadFoldUtil util;
            /**
             * The MIME type found at click time. The download's onSuccess reads it later to open
             * the file.
             */
            private String type;

            public MyOnClickListener(Context context, ArrayList<T> arrayList,
                                     int position, ImageView image, TextView text,
                                     RelativeLayout show_progress, TextView download_size,
                                     TextView download_precent, ProgressBar download_progress) {
                this.clickList = arrayList;
                this.position = position;
                this.image = image;
                this.text = text;
                this.show_progress = show_progress;
                this.download_size = download_size;
                this.download_precent = download_precent;
                this.download_progress = download_progress;
                httpUtils = new HttpUtils();
                util = new DownLoadFoldUtil(context);
            }

            /**
             * Uses reference equality against the tag set in getView. If a download started for
             * item A and the recycled row now shows item B, the tag is B, and callbacks leave the
             * row's views alone.
             */
            private boolean isRowBound() {
                return show_progress.getTag() == clickList.get(position);
            }

            @Override
            public void onClick(View v) {
                // Dispatches on the category: projects open the cabinets screen, file types open
                // or download, and pictures open the viewer.
                switch (number) {
                    case SEARCH_PROJECT:
                        MutilCompanyBean mutilCompanyBean = (MutilCompanyBean) clickList.get(position);
                        CabinetsMainActivity.startCabinetsMainActivity(SearchActivity.this, mutilCompanyBean);
                        break;
                    case SEARCH_PROCESS_FOLD:
                        // Cleared before each lookup. It is reassigned only when the table has a
                        // matching row.
                        type = null;
                        final ProcessFoldBean processFoldList = (ProcessFoldBean) clickList.get(position);
                        // A missing type or URL means the tap does nothing.
                        if (processFoldList.getType() == null || TextUtils.isEmpty(processFoldList.getType())
                                || processFoldList.getUrl() == null || TextUtils.isEmpty(processFoldList.getUrl())) {
                            return;
                        }
                        if (processFoldList.getType().equals(".mod")) {//因为.mod文件是一个链接，需要跳到网页进行显示
                            // The web screen receives the file name as its title and the URL to
                            // load.
                            Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
                            intent.putExtra("EXTRA_ACTIVITY_TITLE", processFoldList.getName());
                            intent.putExtra("EXTRA_OPEN_URL", processFoldList.getUrl());
                            startActivity(intent);
                            break;
                        }
                        boolean haveProcessFileType = false;
                        // Scans the whole table, so if several rows share the extension the last
                        // one wins. With no match nothing happens and no message is shown.
                        for (int i = 0; i < DownLoadFoldUtil.MIME_MapTable.length; i++) {
                            if (DownLoadFoldUtil.MIME_MapTable[i][0].equals(processFoldList.getType())) {
                                haveProcessFileType = true;
                                type = DownLoadFoldUtil.MIME_MapTable[i][1];
                            }
                        }
                        if (haveProcessFileType) {
                            try {
                                // The local name joins name, id and type. For example, "plan",
                                // "12" and ".pdf" give "plan12.pdf" inside the cabinets save
                                // folder.
                                String fileName = processFoldList.getName()
                                        + processFoldList.getId() + processFoldList.getType();
                                String savePath = CacheTool.getCabinetsSavePath();
                                final String filePath = savePath + fileName;
                                // The tap is dropped when the joined path resolves outside the
                                // save folder.
                                if (!isInsideFolder(savePath, filePath)) {
                                    return;
                                }
                                // A file already on disk opens at once. If no installed app
                                // handles the type, a toast is shown.
                                if (util.isFileExist(filePath)) {
                                    try {
                                        util.openFile(filePath, type);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(SearchActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Asks before downloading; cancel simply closes the dialog.
                                    new AlertDialog.Builder(SearchActivity.this)
                                            .setTitle("温馨提示")
                                            .setMessage("文件" + processFoldList.getName() + processFoldList.getType() + "尚未下载，确定下载吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Downloads straight to filePath, which is the same
                                                    // path the existence check used, so later taps open
                                                    // the local copy.
                                                    httpUtils.download(processFoldList.getUrl(), filePath, new RequestCallBack<File>() {
                                                        @Override
                                                        public void onSuccess(ResponseInfo<File> arg0) {
                                                            // Row views are reset only if the row still shows
                                                            // this item, but the file is opened either way.
                                                            if (isRowBound()) {
                                                                MyOnClickListener.this.image.setVisibility(View.VISIBLE);
                                                                MyOnClickListener.this.text.setVisibility(View.VISIBLE);
                                                                MyOnClickListener.this.show_progress.setVisibility(View.GONE);
                                                            }
                                                            try {
                                                                util.openFile(filePath, MyOnClickListener.this.type);
                                                            } catch (ActivityNotFoundException e) {
                                                                Toast.makeText(SearchActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onLoading(long total, long current, boolean isUploading) {
                                                            // Progress updates are skipped once the row shows
                                                            // another item.
                                                            if (!isRowBound()) {
                                                                return;
                                                            }
                                                            MyOnClickListener.this.image.setVisibility(View.VISIBLE);
                                                            MyOnClickListener.this.text.setVisibility(View.VISIBLE);
                                                            MyOnClickListener.this.show_progress.setVisibility(View.VISIBLE);

                                                            // The total size and the percentage are formatted by
                                                            // DownLoadFoldUtil, and the bar receives the raw
                                                            // byte counts cast to int.
                                                            String size = util.getAppSize(total).toString();
                                                            String percent = util.getNotiPercent(current, total);

                                                            MyOnClickListener.this.download_size.setText(size);
                                                            MyOnClickListener.this.download_precent.setText(percent);
                                                            MyOnClickListener.this.download_progress.setProgress((int) current);
                                                            MyOnClickListener.this.download_progress.setMax((int) total);
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException arg0, String arg1) {
                                                            // A failed download removes the partial file and
                                                            // hides the progress. Nothing is opened.
                                                            new File(filePath).delete();
                                                            // Only a still-bound row hides its progress, but the
                                                            // failure toast always appears.
                                                            if (isRowBound()) {
                                                                MyOnClickListener.this.show_progress.setVisibility(View.GONE);
                                                            }
                                                            Toast.makeText(SearchActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                }
                            } catch (ActivityNotFoundException e) {
                                // Catches an ActivityNotFoundException escaping anywhere from the
                                // name building up to showing the dialog, and reports that no app
                                // can open the file.
                                Toast.makeText(SearchActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case SEARCH_ARCHIVE_FOLD:
                        type = null;
                        // 跳转到浏览界面查看，查看之前首先判断下载文件是否存在，存在直接查看，不存在先下载再查看
                        final ProcessFoldBean processFoldBean = (ProcessFoldBean) clickList.get(position);
                        if (processFoldBean.getType() == null || TextUtils.isEmpty(processFoldBean.getType()) || processFoldBean.getUrl() == null
                                || TextUtils.isEmpty(processFoldBean.getUrl())) {
                            return;
                        }
                        if (processFoldBean.getType().equals(".mod")) {//因为.mod文件是一个链接，需要跳到网页进行显示
                            Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
                            intent.putExtra("EXTRA_ACTIVITY_TITLE", processFoldBean.getName());
                            intent.putExtra("EXTRA_OPEN_URL", processFoldBean.getUrl());
                            startActivity(intent);
                            break;
                        }
                        boolean haveFileType = false;
                        for (int i = 0; i < DownLoadFoldUtil.MIME_MapTable.length; i++) {
                            if (DownLoadFoldUtil.MIME_MapTable[i][0].equals(processFoldBean.getType())) {
                                // As above, the last matching table row decides the MIME type, and
                                // with no match the tap does nothing.
                                haveFileType = true;
                                type = DownLoadFoldUtil.MIME_MapTable[i][1];
                            }
                        }
                        if (haveFileType) {
                            try {
                                String fileName = processFoldBean.getName() + processFoldBean.getId() + processFoldBean.getType();
                                String savePath = CacheTool.getCabinetsSavePath();
                                final String filePath = savePath + fileName;
                                // The same guard as for processing files keeps the joined path
                                // inside the save folder.
                                if (!isInsideFolder(savePath, filePath)) {
                                    return;
                                }
                                if (util.isFileExist(filePath)) {
                                    try {
                                        util.openFile(filePath, type);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(SearchActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    new AlertDialog.Builder(SearchActivity.this).setTitle("温馨提示").setMessage("文件" + processFoldBean.getName() + processFoldBean.getType() + "尚未下载，确定下载吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    httpUtils.download(processFoldBean.getUrl(), filePath, new RequestCallBack<File>() {
                                                        @Override
                                                        public void onSuccess(ResponseInfo<File> arg0) {
                                                            // Resets the row only while it is still bound, then
                                                            // opens the downloaded file.
                                                            if (isRowBound()) {
                                                                MyOnClickListener.this.image.setVisibility(View.VISIBLE);
                                                                MyOnClickListener.this.text.setVisibility(View.VISIBLE);
                                                                MyOnClickListener.this.show_progress.setVisibility(View.GONE);
                                                            }
                                                            try {
                                                                util.openFile(filePath, MyOnClickListener.this.type);
                                                            } catch (ActivityNotFoundException e) {
                                                                Toast.makeText(SearchActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                        @Override
                                                        public void onLoading(long total, long current, boolean isUploading) {
                                                            // Stops updating once the row has been rebound to
                                                            // another item.
                                                            if (!isRowBound()) {
                                                                return;
                                                            }
                                                            MyOnClickListener.this.image.setVisibility(View.VISIBLE);
                                                            MyOnClickListener.this.text.setVisibility(View.VISIBLE);
                                                            MyOnClickListener.this.show_progress.setVisibility(View.VISIBLE);

                                                            String size = util.getAppSize(total).toString();
                                                            String percent = util.getNotiPercent(current, total);

                                                            MyOnClickListener.this.download_size.setText(size);
                                                            MyOnClickListener.this.download_precent.setText(percent);
                                                            MyOnClickListener.this.download_progress.setProgress((int) current);
                                                            MyOnClickListener.this.download_progress.setMax((int) total);
                                                        }

                                                        @Override
                                                        public void onFailure(HttpException arg0, String arg1) {
                                                            new File(filePath).delete();
                                                            // Deletes the partial file. Only a still-bound row
                                                            // hides its progress, and the toast always shows.
                                                            if (isRowBound()) {
                                                                MyOnClickListener.this.show_progress.setVisibility(View.GONE);
                                                            }
                                                            Toast.makeText(SearchActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }).setNegativeButton("取消", null).show();
                                }
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(SearchActivity.this, "没有打开该文件的程序", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case SEARCH_PICTRUE:
                        SearchPicListBean SearchPicListBean = (SearchPicListBean) clickList.get(position);
                        // Pictures and daily pictures both open the single-picture viewer with the
                        // tapped bean.
                        ViewPictureActivity.startViewSinglePicture(SearchActivity.this, SearchPicListBean);
                        break;
                    case SEARCH_DAILY_PICTURE:
                        SearchPicListBean SearchDailyPicListBean = (SearchPicListBean) clickList.get(position);
                        ViewPictureActivity.startViewSinglePicture(SearchActivity.this, SearchDailyPicListBean);
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
